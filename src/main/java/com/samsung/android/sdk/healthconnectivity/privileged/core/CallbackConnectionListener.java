/*
 * Carries a device identifier string from one process to another as a single `onChanged` callback
 * over Android Binder. A caller gets a listener from `Stub.asInterface`. The proxy writes the
 * interface token and the string into a Parcel and sends transaction 1. `Stub.onTransact` checks
 * the token, reads the string back and calls `onChanged` on the receiving object. The descriptor
 * string must match in every place it appears here, or the lookup and the token check fail.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackConnectionListener extends IInterface
{
    void onChanged(String deviceId) throws RemoteException;

    public static abstract class Stub extends Binder implements CallbackConnectionListener
    {
        public Stub()
        {
            // Attaching the descriptor lets `queryLocalInterface` in the same process find this
            // object, so `asInterface` returns it directly instead of wrapping it in a proxy.
            attachInterface(this, "com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener");
        }

        public static CallbackConnectionListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener");
            if (iInterface != null && iInterface instanceof CallbackConnectionListener) {
                return (CallbackConnectionListener) iInterface;
            } else {
                return new ConnectionListenerProxy(obj);
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener");
                    break;

                case 1: {
                    // Throws before any argument is read if the token the proxy wrote does not
                    // match this descriptor.
                    data.enforceInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener");
                    String _arg0 = data.readString();
                    onChanged(_arg0);
                    reply.writeNoException();
                    break;
                }

                default:
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        private static final class ConnectionListenerProxy implements CallbackConnectionListener
        {
            private IBinder remote;

            ConnectionListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onChanged(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes in before the argument because `onTransact` checks it first
                    // and only then reads the string.
                    _data.writeInterfaceToken("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackConnectionListener");
                    _data.writeString(deviceId);

                    // Flags 0 makes this a blocking call that waits until the remote `onTransact`
                    // has finished.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in `finally`, so they go back to the pool even
                    // when `transact` or `readException` throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
