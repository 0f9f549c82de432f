// Stand-in for another app's AIDL interface (the call provider's call-forwarding result callback),
// as a plain Java interface with the Stub shape its callers use.
package com.samsung.accessory.callprovider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallForwardingCallbackInterface extends IInterface {
    void result(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements ICallForwardingCallbackInterface {
        private static final String DESCRIPTOR = "com.samsung.accessory.callprovider.ICallForwardingCallbackInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ICallForwardingCallbackInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICallForwardingCallbackInterface ? (ICallForwardingCallbackInterface) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
