package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of a companion app registered with the host manager (connection changes of the watch, the watch status, battery, RAM and storage information, SOS solution install state). The listener lives in the same process, so asInterface hands back the local object.
 */
public interface IAPPHostManagerListener extends IInterface {

    public static abstract class Stub extends Binder implements IAPPHostManagerListener {
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.IAPPHostManagerListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static IAPPHostManagerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAPPHostManagerListener) {
                return (IAPPHostManagerListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void getSOSSolutionInstallstate(String solutionName, String solutionAppId, int installState, int availableState) throws RemoteException;
    void onReceiveDeviceConnected(String deviceId) throws RemoteException;
    void onReceiveDeviceDisconnected(String deviceId) throws RemoteException;
    void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) throws RemoteException;
    void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) throws RemoteException;
    void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) throws RemoteException;
    void onWearableSmartManagerInfo(WearableSmartManagerInfo wearableSmartManagerInfo) throws RemoteException;
    void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) throws RemoteException;
}
