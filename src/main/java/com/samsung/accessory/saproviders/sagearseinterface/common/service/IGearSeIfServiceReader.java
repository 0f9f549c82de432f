/*
 * Defines the three calls a client makes on the secure-element reader (whether an element is
 * present, opening a session, closing the sessions) and carries them across processes. A client
 * turns the service's binder into this interface with Stub.asInterface. Each Proxy method writes
 * the interface token and sends the matching transaction code. It then reads back an exception
 * marker, the result and, for calls that take a GearSeIfError, a presence flag followed by the
 * error's two strings. Stub.onTransact checks the token, calls the subclass's implementation and
 * writes the reply in that same order, so both sides must change together.
 */
package com.samsung.accessory.saproviders.sagearseinterface.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of the secure-element reader that the service offers its clients: the watch's
 * secure element, reached over the accessory link. Stub is the service side and Proxy the client
 * side; both agree on the descriptor and the transaction codes.
 */
public interface IGearSeIfServiceReader extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IGearSeIfServiceReader {
        /**
         * Sent as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact; a mismatch makes enforceInterface throw instead of running the call.
         */
        private static final String DESCRIPTOR = "com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceReader";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION; reordering them changes which
         * method a client's call reaches.
         */
        static final int TRANSACTION_isSecureElementPresent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_closeSessions = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor so asInterface returns it directly for
            // callers in the same process, with no parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object for a binder of this process, and a
         * Proxy that parcels each call for any other binder.
         */
        public static IGearSeIfServiceReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGearSeIfServiceReader) {
                return (IGearSeIfServiceReader) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The out error is written after the result, flagged 1, as the Proxy reads it back.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A fresh error for each transaction. It keeps empty strings unless the implementation
            // calls set, and is still written back, so on success the client's error object is
            // overwritten with empty class and message.
            GearSeIfError error = new GearSeIfError();
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isSecureElementPresent:
                    data.enforceInterface(DESCRIPTOR);
                    boolean present = this.isSecureElementPresent();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; the Proxy treats any non-zero value
                    // as true.
                    reply.writeInt(present ? 1 : 0);
                    return true;
                case TRANSACTION_openSession:
                    data.enforceInterface(DESCRIPTOR);
                    IGearSeIfServiceSession session = this.openSession(error);
                    reply.writeNoException();
                    // A null session goes as a null binder, which the Proxy's
                    // IGearSeIfServiceSession.Stub.asInterface turns back into null.
                    reply.writeStrongBinder(session != null ? session.asBinder() : null);
                    // Always 1 here, telling the Proxy an error record follows; the Proxy reads
                    // the record only when this flag is non-zero.
                    reply.writeInt(1);
                    error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_closeSessions:
                    data.enforceInterface(DESCRIPTOR);
                    this.closeSessions(error);
                    reply.writeNoException();
                    reply.writeInt(1);
                    error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGearSeIfServiceReader {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean isSecureElementPresent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSecureElementPresent, data, reply, 0);
                    // Must come first because the Stub writes the exception marker before the
                    // result.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IGearSeIfServiceSession openSession(GearSeIfError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_openSession, data, reply, 0);
                    reply.readException();
                    // Reads in the Stub's write order: binder, then flag, then error fields;
                    // reading the flag first would misalign the rest.
                    IGearSeIfServiceSession session = IGearSeIfServiceSession.Stub.asInterface(reply.readStrongBinder());
                    if (reply.readInt() != 0) {
                        error.readFromParcel(reply);
                    }
                    return session;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeSessions(GearSeIfError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_closeSessions, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        error.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean isSecureElementPresent() throws RemoteException;

    IGearSeIfServiceSession openSession(GearSeIfError error) throws RemoteException;

    void closeSessions(GearSeIfError error) throws RemoteException;
}
