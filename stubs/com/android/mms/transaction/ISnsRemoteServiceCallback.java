// Stand-in for another app's AIDL interface (the messaging app's send-result callback), as a plain Java interface with
// the Stub shape its callers use. That app is not installed here.
package com.android.mms.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISnsRemoteServiceCallback extends IInterface {
    void onResponse(int appId, int msgId, int value) throws RemoteException;

    abstract class Stub extends Binder implements ISnsRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.android.mms.transaction.ISnsRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ISnsRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISnsRemoteServiceCallback ? (ISnsRemoteServiceCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
