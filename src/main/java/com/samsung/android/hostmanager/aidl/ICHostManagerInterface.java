/*
 * Declares the calls a client makes on the host manager: status queries for the host and its
 * watches, app launch, install and uninstall on a watch, notification queries, and a block of eSIM
 * request methods and send...ToApp methods that move Parcelable request and response objects.
 * Every method declares RemoteException, so callers must handle it, even though a local call
 * raises it only if the implementation itself throws it. Most methods that target one watch take
 * its id as a String.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Binder contract of the host manager service (ICHostManagerInterface). The service object extends Stub; a client
 * in the same process gets that object itself back from asInterface, so every call runs directly.
 */
public interface ICHostManagerInterface extends IInterface {

    public static abstract class Stub extends Binder implements ICHostManagerInterface {
        /**
         * attachInterface and queryLocalInterface both key on this string, so asInterface finds a
         * Stub only because both use this same constant.
         */
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.ICHostManagerInterface";

        public Stub() {
            // Registers this object under DESCRIPTOR; without this call queryLocalInterface would
            // return null, and asInterface would fail even in process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static ICHostManagerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for a null result, so no separate null check on iin is needed.
            if (iin instanceof ICHostManagerInterface) {
                return (ICHostManagerInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it hands out this object.
            return this;
        }
    }

    boolean registerListener(ICHostManagerListener listener) throws RemoteException;
    DeviceInfo getHostStatus() throws RemoteException;
    ArrayList<DeviceInfo> getAllWearableStatus() throws RemoteException;
    DeviceInfo getWearableStatus(String deviceId) throws RemoteException;
    void connectMarket() throws RemoteException;
    /**
     * packageName comes before deviceId here, unlike most methods; all three are Strings, so
     * swapped arguments still compile.
     */
    int executeAppInwearable(final String packageName, final String deviceId, final String className) throws RemoteException;
    void installApkToWearable(String requestId, final String deviceId, final String apkFilePath, String consumerAppPackageName, int from) throws RemoteException;
    void uninstallAppToWearable(String deviceId, String packageName, int from, boolean isfromAppStore) throws RemoteException;
    boolean manageConnectionInfo(String deviceID, int connType) throws RemoteException;
    void cancelFileonSending(int transferID, String hPackageName) throws RemoteException;
    boolean isListCreated(String deviceId) throws RemoteException;
    List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) throws RemoteException;
    boolean getShowWhileWearingGear(String deviceId) throws RemoteException;
    NotificationSettings getNotificationSettings(String deviceId) throws RemoteException;
    String getPackageName(String deviceId, int appId) throws RemoteException;
    void sendCompanionAppInfoToWearable(String deviceId, String appName, String hPackageName, String appVersion, String minVersion, String status, boolean isPreloaded) throws RemoteException;
    List<String> getConnectedWearableDeviceID() throws RemoteException;
    boolean isNumbersyncActivated(String deviceID) throws RemoteException;
    boolean isNumbersyncOn(String deviceID) throws RemoteException;
    int getConnectedType(String deviceAddress) throws RemoteException;
    String getPreferenceWithFilename(String deviceID, String filename, String prefKey) throws RemoteException;
    boolean getNotificationChannelSetting(String what) throws RemoteException;
    boolean isUltraPowerSavingMode(String deviceId) throws RemoteException;
    boolean isGearInitialed(String deviceAddress) throws RemoteException;
    boolean registerListenerEsim(String identifier, ICHostManagerListener stub) throws RemoteException;
    /**
     * Removal takes only the identifier, so a caller must keep the identifier it registered with.
     */
    boolean unRegisterListenerEsim(String identifier) throws RemoteException;
    boolean getEsimManagerConnected() throws RemoteException;
    void setPhoneScenarioType(int type) throws RemoteException;
    void requestOperatorInfo(String deviceID) throws RemoteException;
    void sendEsimDataToApp(int result) throws RemoteException;
    void sendOperatorInfoToAppForTest(GetOperatorInfoResponse response) throws RemoteException;
    /**
     * Takes a SetOperatorInfoResponse, while the ForTest variant above takes a
     * GetOperatorInfoResponse.
     */
    void sendOperatorInfoToApp(SetOperatorInfoResponse response) throws RemoteException;
    /**
     * Six Strings in a fixed order that the compiler cannot check; esAddress comes second here.
     */
    void requestSubscription(String deviceID, String esAddress, String authCode, String acToken, String openIDState, String redirectURL) throws RemoteException;
    void sendStartSubscriptionToApp(StartSubscriptionResponse response) throws RemoteException;
    void requestCancelSubscription() throws RemoteException;
    void requestCancelBypassMode() throws RemoteException;
    /**
     * Eight Strings; esAddress comes sixth here, after openIDState, not second as in
     * requestSubscription.
     */
    void requestCheckServiceStatus(String deviceID, String type, String authCode, String acToken, String openIDState, String esAddress, String secondaryICCID, String redirectURL) throws RemoteException;
    void sendCheckServiceStatusToApp(CheckServiceStatusResponse response) throws RemoteException;
    boolean isOneNumberServiceActivated() throws RemoteException;
    String getWatchOneNumberSupportValue() throws RemoteException;
    /**
     * Here esAddress is the last of the four Strings.
     */
    void requestCheckEligibleOnly(String deviceID, String authCode, String acToken, String esAddress) throws RemoteException;
    void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse response) throws RemoteException;
    void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse response) throws RemoteException;
    /**
     * Returns the operator info as a value instead of delivering it through a callback.
     */
    GetOperatorInfoResponse eSIMTestFeature_GetOperatorInfo() throws RemoteException;
    /**
     * Takes the same CheckServiceStatusResponse as sendCheckServiceStatusToApp; only the method
     * chosen tells the two deliveries apart.
     */
    void sendCheckServiceStatusForPolling(CheckServiceStatusResponse response) throws RemoteException;
    void updateImsiValueToPreference() throws RemoteException;
    boolean getIsSimChanged() throws RemoteException;
    void updateSIMChangeValueToPreference(boolean value) throws RemoteException;
    void eSIMlogging(String type, String tag, String message) throws RemoteException;
    /**
     * ICHostManagerListener.requestChangeSubscription takes an int of the same name beside its
     * ChangeSubscriptionRequest.
     */
    void requestChangeSubscription(String deviceId, String esAddress, String authCode, String acToken, String openIDState, String redirectURL, int manageSubscriptionType) throws RemoteException;
    void sendChangeSubscriptionToApp(ChangeSubscriptionResponse response) throws RemoteException;
    void requestCheckEligibilityDaily(String deviceID) throws RemoteException;
    boolean isOperatorInfoAvailable(String deviceID) throws RemoteException;
}
