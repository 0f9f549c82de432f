// Stand-in for another app's AIDL interface (the payment app's response callback), as a plain Java
// interface with the Stub shape its callers use.
package com.samsung.android.samsungpaygearsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonCallback extends IInterface {
    void onResponse(String id, boolean success, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements ICommonCallback {
        private static final String DESCRIPTOR = "com.samsung.android.samsungpaygearsdk.ICommonCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ICommonCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICommonCallback ? (ICommonCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
