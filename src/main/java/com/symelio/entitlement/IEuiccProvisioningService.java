/*
 * Sends one JSON request string, together with a callback, to a service that may live in another
 * process, over Android Binder. A caller turns an IBinder into this interface with asInterface,
 * which hands back the local object when there is one and otherwise wraps the IBinder in Proxy.
 * Proxy writes the interface token, the string and the callback's binder into a Parcel and sends
 * transaction 1. On the service side, Stub.onTransact checks the token, reads the fields in the
 * same order, rebuilds the callback and calls request. The reply holds only an exception status,
 * so any response data has to come back through the callback.
 */
package com.symelio.entitlement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEuiccProvisioningService extends IInterface {
    void request(String requestJson, IResponseCallback responseCallback) throws RemoteException;
    public static abstract class Stub extends Binder implements IEuiccProvisioningService {
        /**
         * Both sides must use the same descriptor, since it is written as the token and checked on
         * arrival.
         */
        private static final String DESCRIPTOR = "com.symelio.entitlement.IEuiccProvisioningService";
        /**
         * Proxy.request and onTransact must agree on this code.
         */
        static final int TRANSACTION_request = 1;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IEuiccProvisioningService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only for a Stub in this process, which registered itself through
            // attachInterface in its constructor, so in-process calls skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            IEuiccProvisioningService result;
            if (iin != null && iin instanceof IEuiccProvisioningService) {
                result = (IEuiccProvisioningService) iin;
            } else {
                result = new Proxy(obj);
            }
            return result;
        }
        public IBinder asBinder() {
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean onTransact = true;
            switch (code) {
                case TRANSACTION_request:
                    // A Parcel whose token differs from DESCRIPTOR makes this throw
                    // SecurityException before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Fields must be read in the order Proxy.request wrote them: first the string,
                    // then the binder.
                    String _arg0 = data.readString();
                    IResponseCallback _arg1 = IResponseCallback.Stub.asInterface(data.readStrongBinder());
                    this.request(_arg0, _arg1);
                    reply.writeNoException();
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                // Codes that are not handled here go to Binder's default handling.
                default:
                    onTransact = super.onTransact(code, data, reply, flags);
            }
            return onTransact;
        }
        private static class Proxy implements IEuiccProvisioningService
        {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
            public IBinder asBinder() {
                return this.mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            public void request(String requestJson, IResponseCallback responseCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestJson);
                    // A null callback is sent as a null binder, so asInterface on the receiving
                    // side returns null and request gets null.
                    _data.writeStrongBinder(responseCallback != null ? responseCallback.asBinder() : null);
                    // Flags 0 make this a blocking call that waits until the service's onTransact
                    // has returned.
                    this.mRemote.transact(TRANSACTION_request, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
