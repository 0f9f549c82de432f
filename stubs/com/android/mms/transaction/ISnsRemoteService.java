// Stand-in for another app's AIDL interface (the messaging app's send-result service), as a plain Java interface with
// the Stub shape its callers use. That app is not installed here.
package com.android.mms.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISnsRemoteService extends IInterface {
    void registerCallback(ISnsRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(ISnsRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISnsRemoteService {
        private static final String DESCRIPTOR = "com.android.mms.transaction.ISnsRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ISnsRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISnsRemoteService ? (ISnsRemoteService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
