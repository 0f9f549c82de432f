/*
 * Carries one JSON response string back to whoever started a request. An implementation extends
 * Stub and is passed as the callback to IEuiccProvisioningService.request. The service side
 * receives it as a Proxy and calls onResponse, which marshals the string as transaction 1 with the
 * interface token. Stub.onTransact on the receiving side checks that token, reads the string and
 * delivers it to the implementation. Flags 0 make the sender block until onResponse has returned
 * on the receiving side.
 */
package com.symelio.entitlement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResponseCallback extends IInterface {
    void onResponse(String responseJson) throws RemoteException;
    public static abstract class Stub extends Binder implements IResponseCallback {
        private static final String DESCRIPTOR = "com.symelio.entitlement.IResponseCallback";
        static final int TRANSACTION_onResponse = 1;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the callback object lives in this process, so onResponse is
            // called directly without going through Binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            IResponseCallback result;
            if (iin != null && iin instanceof IResponseCallback) {
                result = (IResponseCallback) iin;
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
                case TRANSACTION_onResponse:
                    // Throws SecurityException when the sender's token does not match, so the
                    // string is never read in that case.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onResponse(_arg0);
                    reply.writeNoException();
                    break;
                // Answers Binder's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    onTransact = super.onTransact(code, data, reply, flags);
            }
            return onTransact;
        }
        private static class Proxy implements IResponseCallback {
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
            public void onResponse(String responseJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null string is allowed and is read back as null by readString on the
                    // receiving side.
                    _data.writeString(responseJson);
                    this.mRemote.transact(TRANSACTION_onResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling happens in finally, so the parcels are freed even when the remote
                    // side throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
