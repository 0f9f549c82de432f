// Stand-in for another app's AIDL interface (the payment app's phone-side service), as a plain Java
// interface with the Stub shape its callers use. The payment app is not installed here: nothing
// binds, so the app sees no payment service (not installed / not paid).
package com.samsung.android.samsungpaygearsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRequestToMobileInterface extends IInterface {
    boolean registerCommonCallback(String packageName, ICommonCallback callback, Bundle bundle) throws RemoteException;

    boolean unregisterCommonCallback(ICommonCallback callback, Bundle bundle) throws RemoteException;

    int hasCallback(String packageName) throws RemoteException;

    int getLatestTransaction(Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IRequestToMobileInterface {
        private static final String DESCRIPTOR = "com.samsung.android.samsungpaygearsdk.IRequestToMobileInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static IRequestToMobileInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IRequestToMobileInterface ? (IRequestToMobileInterface) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
