// Stand-in for another app's AIDL interface (the call provider's call-forwarding service), as a plain
// Java interface with the Stub shape its callers use. The call provider is not installed here.
package com.samsung.accessory.callprovider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallForwardingInterface extends IInterface {
    void setCallForwardingNumber(ICallForwardingCallbackInterface callback, String number, int simSlot) throws RemoteException;

    void setCallForwardingNumberWithReason(ICallForwardingCallbackInterface callback, String number, int reason, int simSlot) throws RemoteException;

    void getCallForwardingNumber(ICallForwardingCallbackInterface callback, int simSlot) throws RemoteException;

    void getCallForwardingNumberWithReason(ICallForwardingCallbackInterface callback, int reason, int simSlot) throws RemoteException;

    void setCallForwardingNumberUSSD(ICallForwardingCallbackInterface callback, String number) throws RemoteException;

    abstract class Stub extends Binder implements ICallForwardingInterface {
        private static final String DESCRIPTOR = "com.samsung.accessory.callprovider.ICallForwardingInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static ICallForwardingInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICallForwardingInterface ? (ICallForwardingInterface) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
