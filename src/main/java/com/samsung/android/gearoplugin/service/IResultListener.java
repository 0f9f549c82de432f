/*
 * Binder interface that delivers one int result code and has the same layout as
 * IBundleResultListener. Stub.asInterface returns the local Stub when caller and implementer share
 * a process, and a Proxy otherwise. The Proxy marshals onResult into a Parcel as the token and
 * then the int. Stub.onTransact reads them in that order before calling the subclass's onResult.
 */
package com.samsung.android.gearoplugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the pay enabling service: one result code (interface of the pay apps'
 * AIDL contract, written out as the AIDL compiler would).
 */
public interface IResultListener extends IInterface {
    void onResult(int result) throws RemoteException;

    abstract class Stub extends Binder implements IResultListener {
        private static final String DESCRIPTOR = "com.samsung.android.gearoplugin.service.IResultListener";
        /**
         * This is the only transaction code; any other code goes to Binder's default handling in
         * onTransact.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object attached in the constructor, so in-process
            // calls skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IResultListener) {
                return (IResultListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                int result = data.readInt();
                onResult(result);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    // readException rethrows an exception reported by the remote side. Flags of 0
                    // make the call synchronous, so it waits for the reply before returning.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
