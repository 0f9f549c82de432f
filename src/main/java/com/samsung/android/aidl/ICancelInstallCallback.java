/*
 * Lets one process tell another, over Binder, how cancelling an install for a package ended, as a
 * package name and an integer result. A holder of an IBinder gets this interface from
 * Stub.asInterface: in the same process the local Stub object comes back and calls stay plain
 * method calls, otherwise a Proxy writes the arguments into a Parcel and sends them as transaction
 * 1. The receiving Stub's onTransact reads them back in the same order and calls
 * cancelInstallResult on its implementation.
 */
package com.samsung.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that reports the outcome of a cancelled install for one package.
 */
public interface ICancelInstallCallback extends IInterface {
    void cancelInstallResult(String packageName, int result) throws RemoteException;

    public static abstract class Stub extends Binder implements ICancelInstallCallback {
        private static final String DESCRIPTOR = "com.samsung.android.aidl.ICancelInstallCallback";

        private static class Proxy implements ICancelInstallCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void cancelInstallResult(String packageName, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(result);
                    // Flag 1 makes the call one-way: no reply parcel is passed, the caller does
                    // not wait for the receiver to finish, and nothing the receiver throws comes
                    // back here.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICancelInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICancelInstallCallback)) {
                return new Proxy(obj);
            }
            return (ICancelInstallCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Checks the interface token the Proxy wrote first, so a parcel meant for
                    // another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // No reply is written for this code, which matches the one-way send that
                    // passes no reply parcel.
                    cancelInstallResult(_arg0, _arg1);
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
