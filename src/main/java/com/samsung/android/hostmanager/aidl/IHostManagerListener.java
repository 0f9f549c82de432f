/*
 * Lists the callbacks the host manager makes into a client: watch status, battery, RAM and
 * smart-manager info objects, install, uninstall and file-transfer progress, restore steps, scan
 * and bond events, eSIM responses, cloud backup info and badge counts. All but one return void, so
 * data flows one way into the client. Since the listener is local, each callback runs on the
 * thread of the code that calls it and returns only once the client's method does.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder callback contract (IHostManagerListener). The client implements Stub; the host manager calls it in the
 * same process, so asInterface hands back the local object.
 */
public interface IHostManagerListener extends IInterface {

    public static abstract class Stub extends Binder implements IHostManagerListener {
        /**
         * The key that attachInterface and queryLocalInterface share; the two must match for
         * asInterface to find a Stub.
         */
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.IHostManagerListener";

        public Stub() {
            // Without this registration queryLocalInterface finds nothing and asInterface returns
            // null.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static IHostManagerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null result from queryLocalInterface fails instanceof and falls through to null.
            if (iin instanceof IHostManagerListener) {
                return (IHostManagerListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void reservedListener01() throws RemoteException;
    /**
     * Despite the get prefix it returns void: the two ints are handed to the client, not fetched
     * from it.
     */
    void getSOSSolutionInstallstate(String Solution_name, String Solution_appID, int Solution_info_install, int Solution_info_available) throws RemoteException;
    void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) throws RemoteException;
    void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) throws RemoteException;
    /**
     * Takes a BatteryCardBatteryInformation although the parameter is named
     * wearableBatteryUsageInfo; go by the type.
     */
    void onBatteryCardBatteryUsageInfo(BatteryCardBatteryInformation wearableBatteryUsageInfo) throws RemoteException;
    void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) throws RemoteException;
    void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) throws RemoteException;
    void onWearableSmartManagerInfo(WearableSmartManagerInfo wearableSmartManagerInfo) throws RemoteException;
    void setInstallingState(String PackageName, int state) throws RemoteException;
    void setFileTransferId(String packageName, int transferId) throws RemoteException;
    void setConnectedState(int state) throws RemoteException;
    void showNotiTickerToApp(boolean flag) throws RemoteException;
    void packageInstalled(String hPackageName, int returnCode) throws RemoteException;
    void onGetWearableStatus(List<DeviceInfo> deviceinfolist) throws RemoteException;
    void handleFileTransferComplete(int id) throws RemoteException;
    void createInstallStateObject(String packageName, String filePath) throws RemoteException;
    void onSystemRestoreReady() throws RemoteException;
    void onRestoreProgressUpdate(String desc, int progress, int stage, int app_count, int app_number) throws RemoteException;
    void onSystemRestoreComplete() throws RemoteException;
    void onClockUninstallResultReceived(String PeerAgentId, String bPackageName, int reason) throws RemoteException;
    void onWatchFacesUninstallResultReceived(String PeerAgentId, String bPackageName, int reason) throws RemoteException;
    void onWappUninstallResultReceived(String PeerAgentId, String bPackageName, int reson) throws RemoteException;
    /**
     * final on a parameter of an abstract method binds no implementation; each implementor decides
     * this for its own copy.
     */
    void onWearableAppUninstallResultReceived(String deviceId, String packageName, int appType, final int result) throws RemoteException;
    void showUnknownSourceInstallDialog(String hPackageName, String hPendingAppDeviceId) throws RemoteException;
    void onWearableLocationResultReceived(int result, double latitude, double longitude, long time, String address) throws RemoteException;
    void sendWearableRequestToApp(String deviceId, int requestId) throws RemoteException;
    void sendWearableRequestToAppWithIntData(String deviceId, int requestId, int Data) throws RemoteException;
    void sendWearableRequestToAppWithStringData(String deviceId, int requestId, String ProviderName) throws RemoteException;
    void sendCMDeviceScanResultToApp(String deviceName, String btMac, String pairedState, String extra) throws RemoteException;
    void sendCMBondStateChangedToApp(String BTAddress, int type, int state) throws RemoteException;
    /**
     * Eight values in a fixed order; frameNo and frameTotal are ints, but jsonPacketSize arrives
     * as a String.
     */
    void sendConnectionMessageToApp(String deviceId, String message, int statusId, int frameNo, int frameTotal, String channelId, String reqId, String jsonPacketSize) throws RemoteException;
    void sendCMScanFinishedToApp(String extra) throws RemoteException;
    /**
     * Takes a String rather than a boolean.
     */
    void setWidgetStressValue(String isWidgetStressPresent) throws RemoteException;
    void sendSimChangeEventToApp() throws RemoteException;
    void onSpecialAppInstallStatus(Bundle bundle) throws RemoteException;
    void onSHealthSupportInfo(Bundle bundle) throws RemoteException;
    void sendOperatorInfoToAppForTest(GetOperatorInfoResponse getOpifResponse) throws RemoteException;
    /**
     * Unlike ICHostManagerInterface.sendOperatorInfoToApp, this callback also takes an int
     * deviceType.
     */
    void sendOperatorInfoToApp(SetOperatorInfoResponse setOpifResponse, int deviceType) throws RemoteException;
    void sendStartSubscriptionToApp(StartSubscriptionResponse startSubscriptionResponse) throws RemoteException;
    /**
     * Takes the same CheckServiceStatusResponse that
     * ICHostManagerInterface.sendCheckServiceStatusToApp receives, under a different name.
     */
    void sendServiceStatusToApp(CheckServiceStatusResponse checkServiceStatusResponse) throws RemoteException;
    void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse checkEligibleOnlyResponse) throws RemoteException;
    void sendUpdateForWidgetsMenu(boolean isAnyWidgetContainerPresent) throws RemoteException;
    void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse refreshPushTokenResponse) throws RemoteException;
    /**
     * The only callback here that returns a value; the caller waits for the client's int.
     */
    int getUsingModileNetworkStatus() throws RemoteException;
    /**
     * A list of CloudBackupInfo plus one separate CloudBackupInfo; nothing here requires the
     * single one to be in the list.
     */
    void onCloudBNRInfo(final List<CloudBackupInfo> list, final CloudBackupInfo backupToRestore) throws RemoteException;
    void onCloudBNRFinished(final int operation, final boolean isError, final int errorCode) throws RemoteException;
    /**
     * Three separate lists rather than one list of records; any pairing of entries across them
     * rests on equal order and length.
     */
    void sendSOSContactsPrefToApp(List<String> sosContactsListName, List<String> sosContactsListNumber, List<String> sosContactsID) throws RemoteException;
    void onGearAppsForYouInfo(final boolean isRefresh) throws RemoteException;
    void onGearAppsInstall(final String packageName) throws RemoteException;
    void onGearWatchFaceInfo(final boolean isRefresh) throws RemoteException;
    void onAppSyncInfo(final boolean flag) throws RemoteException;
    void onUpdateBadgeRecevied(int count, String responce) throws RemoteException;
    void onUpdateFOTABadgeCount(final int count) throws RemoteException;
}
