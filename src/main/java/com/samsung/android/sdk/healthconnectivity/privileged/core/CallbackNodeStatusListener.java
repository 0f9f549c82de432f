/*
 * Sends a node identifier string between processes through Android Binder as a single `onChanged`
 * callback. `Stub.asInterface` hands back the local object when the binder belongs to this process
 * and a `NodeStatusListenerProxy` otherwise. The proxy marshals the token plus the node id under
 * code 1. `Stub.onTransact` unmarshals them in the same order and invokes `onChanged`, then writes
 * an empty success reply. The descriptor text must be identical in the constructor, the lookup,
 * the reply and both token calls.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackNodeStatusListener extends IInterface
{
    void onChanged(String nodeId) throws RemoteException;

    public static abstract class Stub extends Binder implements CallbackNodeStatusListener
    {
        public Stub()
        {
            this.attachInterface(this, "com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener");
        }

        public static CallbackNodeStatusListener asInterface(IBinder obj)
        {
            // A null binder yields a null listener, not a proxy, so callers must handle null.
            if (obj == null) {
                return null;
            }

            // Returns null for a binder from another process, which leads to the proxy branch
            // below.
            IInterface iInterface = obj.queryLocalInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener");
            if (iInterface != null && iInterface instanceof CallbackNodeStatusListener) {
                return (CallbackNodeStatusListener) iInterface;
            } else {
                return new NodeStatusListenerProxy(obj);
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
                    reply.writeString("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener");
                    break;

                case 1: {
                    // Reading the token first keeps the parcel's read position in step with the
                    // proxy, which wrote the token before `nodeId`.
                    data.enforceInterface("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener");
                    String nodeId = data.readString();
                    this.onChanged(nodeId);
                    // Writes the no-exception marker that the proxy's `readException` expects to
                    // find.
                    reply.writeNoException();
                    break;
                }

                default:
                    // Any code other than 1 and the interface query falls through to `Binder`'s
                    // default handling.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        private static final class NodeStatusListenerProxy implements CallbackNodeStatusListener
        {
            private IBinder remote;

            NodeStatusListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onChanged(String nodeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.samsung.android.sdk.healthconnectivity.privileged.core.CallbackNodeStatusListener");
                    _data.writeString(nodeId);

                    this.remote.transact(1, _data, _reply, 0);
                    // If the receiving side wrote an exception into the reply, it is rethrown here
                    // in the calling process.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
