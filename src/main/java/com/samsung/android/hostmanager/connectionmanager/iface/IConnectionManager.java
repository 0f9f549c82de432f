/*
 * Binder interface with four calls: asynchronous request, synchronous request, event subscribe and
 * event unsubscribe. Each call takes a subscriber id and a CVMessage. Stub runs in the service and
 * unpacks transactions into the abstract methods. Proxy runs in the client and packs them. Every
 * request parcel carries the interface token, the id string and a 1/0 presence flag followed by
 * the CVMessage fields. Every reply begins with an exception header. Proxy and Stub must agree on
 * transaction codes and field order.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IConnectionManager extends IInterface {

    public static abstract class Stub extends Binder implements IConnectionManager {
        /**
         * Written by Proxy as the interface token, checked by enforceInterface, and returned for
         * INTERFACE_TRANSACTION queries.
         */
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.connectionmanager.iface.IConnectionManager";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION. Changing them breaks calls between processes
         * built with different values.
         */
        static final int TRANSACTION_requestAsync = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_requestSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_subscribeEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unsubscribeEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object so that queryLocalInterface in the same process returns it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local Stub when available, so same-process
         * calls skip parceling. Otherwise returns a Proxy.
         */
        public static IConnectionManager asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IConnectionManager) {
                return (IConnectionManager) iin;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestAsync: {
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CVMessage _arg1;
                    // A 0 flag means the caller passed a null message, so the implementation
                    // receives null.
                    if (data.readInt() != 0) {
                        _arg1 = CVMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result = requestAsync(_arg0, _arg1);
                    // The exception header must come before the result, because Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));

                    return true;
                }
                case TRANSACTION_requestSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CVMessage _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = CVMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    CVMessage _result = requestSync(_arg0, _arg1);
                    reply.writeNoException();
                    // A null result is sent as flag 0, which Proxy turns back into null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_subscribeEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CVMessage _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = CVMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    boolean _result = subscribeEvent(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((_result) ? (1) : (0));

                    return true;

                }
                case TRANSACTION_unsubscribeEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    CVMessage _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = CVMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // A void call still writes the exception header, which Proxy checks with
                    // readException.
                    unsubscribeEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshaller. Each call obtains two pooled Parcels and recycles them in
         * finally, even when transact or readException throws.
         */
        private static class Proxy implements IConnectionManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean requestAsync(String ID, CVMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ID);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 make the transaction synchronous, so even requestAsync blocks until
                    // the service returns its boolean.
                    mRemote.transact(Stub.TRANSACTION_requestAsync, _data, _reply, 0);

                    // Rethrows on the client any exception the Stub side recorded in the reply.
                    _reply.readException();

                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public CVMessage requestSync(String ID, CVMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CVMessage res = null;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ID);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_requestSync, _data, _reply, 0);

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        // Builds a new CVMessage from the reply. Its bundle is read with
                        // CVMessage's class loader.
                        res = CVMessage.CREATOR.createFromParcel(_reply);
                    } else {
                        res = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return res;
            }

            @Override
            public boolean subscribeEvent(String ID, CVMessage message) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ID);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_subscribeEvent, _data, _reply, 0);

                    _reply.readException();

                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void unsubscribeEvent(String ID, CVMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ID);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_unsubscribeEvent, _data, _reply, 0);

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * subscriberID is the calling app's package name, as sent by the connector.
     */
    boolean requestAsync(String subscriberID, CVMessage request) throws RemoteException;

    CVMessage requestSync(String subscriberID, CVMessage request) throws RemoteException;

    boolean subscribeEvent(String subscriberID, CVMessage msg) throws RemoteException;

    void unsubscribeEvent(String subscriberID, CVMessage msg) throws RemoteException;
}
