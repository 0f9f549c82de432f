package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of the eSIM manager registered with the host manager: the host manager hands it the entitlement requests of the watch (eligibility, service status, subscription, push token, operator info). The listener lives in the same process, so asInterface hands back the local object.
 */
public interface ICHostManagerListener extends IInterface {

    public static abstract class Stub extends Binder implements ICHostManagerListener {
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.ICHostManagerListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static ICHostManagerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICHostManagerListener) {
                return (ICHostManagerListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void cancelSubscription() throws RemoteException;
    void checkEligibleOnly(CheckEligibleOnlyRequest checkEligibleOnlyRequest) throws RemoteException;
    void checkServiceStatus(CheckServiceStatusRequest checkServiceStatusRequest) throws RemoteException;
    void checkServiceStatusForPolling(CheckServiceStatusRequest checkServiceStatusRequest) throws RemoteException;
    boolean getEsimManagerConnected() throws RemoteException;
    void requestChangeSubscription(ChangeSubscriptionRequest changeSubscriptionRequest, int manageSubscriptionType) throws RemoteException;
    void requestPushTokenRefresh(RefreshPushTokenRequest refreshPushTokenRequest) throws RemoteException;
    void setOperatorInfo(SetOperatorInfoRequest setOperatorInfoRequest) throws RemoteException;
    void startSubscription(StartSubscriptionRequest startSubscriptionRequest) throws RemoteException;
}
