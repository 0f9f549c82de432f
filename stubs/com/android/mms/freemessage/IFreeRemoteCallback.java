// Stand-in for another app's AIDL interface (the messaging app's free-message result callback), as a plain Java interface with
// the Stub shape its callers use. That app is not installed here.
package com.android.mms.freemessage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFreeRemoteCallback extends IInterface {
    void onResponse(int appId, int msgId, int result) throws RemoteException;

    abstract class Stub extends Binder implements IFreeRemoteCallback {
        private static final String DESCRIPTOR = "com.android.mms.freemessage.IFreeRemoteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static IFreeRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IFreeRemoteCallback ? (IFreeRemoteCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
