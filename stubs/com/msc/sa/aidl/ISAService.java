// Stand-in for another app's AIDL interface (the account app's sign-in service), as a plain Java
// interface with the Stub shape its callers use. The account app is not installed here; a test may
// bind a local Stub in its place.
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISAService extends IInterface {
    String registerCallback(String clientID, String clientSecret, String packageName, ISACallback callback) throws RemoteException;

    boolean unregisterCallback(String registrationCode) throws RemoteException;

    boolean requestAccessToken(int requestID, String registrationCode, Bundle data) throws RemoteException;

    boolean requestAuthCode(int requestID, String registrationCode, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISAService {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ISAService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISAService ? (ISAService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
