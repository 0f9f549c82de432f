// Stand-in for another app's AIDL interface (the account app's result callback), as a plain Java
// interface with the Stub shape its callers use. The account app is not installed here.
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISACallback extends IInterface {
    void onReceiveChecklistValidation(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    void onReceiveDisclaimerAgreement(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    void onReceiveAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    void onReceivePasswordConfirmation(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    void onReceiveAuthCode(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    void onReceiveSCloudAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ISACallback {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ISACallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISACallback ? (ISACallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
