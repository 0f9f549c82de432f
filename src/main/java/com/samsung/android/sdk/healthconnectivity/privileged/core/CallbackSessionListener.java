/*
 * Delivers session connect and disconnect events, each carrying a node id string, across processes
 * through Android Binder. `Stub` receives incoming transactions: code 1 dispatches to
 * `onConnected` and code 2 to `onDisConnected`. `SessionListenerProxy` sends those same codes from
 * the calling side, always writing the interface token and then the node id. `asInterface` chooses
 * between the local object and a new proxy. The transaction numbers on the two sides must stay
 * paired. Swapping them would report a connect as a disconnect.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackSessionListener extends IInterface
{
    void onConnected(String nodeId) throws RemoteException;

    void onDisConnected(String nodeId) throws RemoteException;

    public static abstract class Stub extends Binder implements CallbackSessionListener
    {
        public Stub()
        {
            // Registers this stub under the descriptor so that same-process lookups in
            // `asInterface` return it without marshalling.
            this.attachInterface(this, "com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
        }

        public static CallbackSessionListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }

            // A match means the binder is this process's own stub. A null result sends the call
            // through a proxy instead.
            IInterface iInterface = obj.queryLocalInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
            if (iInterface != null && iInterface instanceof CallbackSessionListener) {
                return (CallbackSessionListener) iInterface;
            } else {
                return new SessionListenerProxy(obj);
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
                    reply.writeString("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
                    break;

                // Code 1 is the connect event and matches the number sent by the proxy's
                // `onConnected`.
                case 1: {
                    data.enforceInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
                    String connectedNodeId = data.readString();
                    this.onConnected(connectedNodeId);
                    reply.writeNoException();
                    break;
                }

                // Code 2 is the disconnect event and matches the number sent by the proxy's
                // `onDisConnected`.
                case 2: {
                    // Each case checks the token on its own because every transaction's parcel
                    // starts with it.
                    data.enforceInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
                    String disconnectedNodeId = data.readString();
                    this.onDisConnected(disconnectedNodeId);
                    reply.writeNoException();
                    break;
                }

                default:
                    // Codes other than 1 and 2, and other than the interface query, are left to
                    // `Binder`'s base handling.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        private static final class SessionListenerProxy implements CallbackSessionListener
        {
            private IBinder remote;

            SessionListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onConnected(String nodeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
                    _data.writeString(nodeId);

                    // Sent with flags 0, so the caller blocks until the remote `onConnected`
                    // returns, then reads its reply.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onDisConnected(String nodeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackSessionListener");
                    _data.writeString(nodeId);

                    // Uses code 2, which the stub routes to `onDisConnected`. Sending 1 here would
                    // fire the connect handler instead.
                    this.remote.transact(2, _data, _reply, 0);
                    // Rethrows in this process any exception that the remote side recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Recycling in `finally` frees both parcels on every path, including when
                    // `transact` throws `RemoteException`.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
