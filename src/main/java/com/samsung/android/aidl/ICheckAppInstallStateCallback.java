/*
 * Carries an install outcome, a package name and an integer code, from one process back to another
 * over Binder. The side waiting for the result subclasses Stub and passes that object as an
 * observer; the sender wraps the received binder with asInterface and calls packageInstalled,
 * which the Proxy sends as one-way transaction 1 for onTransact to unpack and dispatch.
 */
package com.samsung.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that reports the outcome of an install for one package, as a package name and an
 * integer status code.
 */
public interface ICheckAppInstallStateCallback extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    public static abstract class Stub extends Binder implements ICheckAppInstallStateCallback {
        private static final String DESCRIPTOR = "com.samsung.android.aidl.ICheckAppInstallStateCallback";

        private static class Proxy implements ICheckAppInstallStateCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void packageInstalled(String packageName, int returnCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    // Flag 1 sends the call one-way: the sender does not wait, no reply parcel is
                    // passed, and nothing the receiver throws comes back; the null reply matches
                    // onTransact writing nothing for code 1.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the observer lives in the caller's own process, its Stub comes back and
         * packageInstalled runs directly on the calling thread instead of on a Binder thread.
         */
        public static ICheckAppInstallStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICheckAppInstallStateCallback)) {
                return new Proxy(obj);
            }
            return (ICheckAppInstallStateCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Rejects a parcel not written for this interface before the package name and
                    // code are read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // For a call from another process this runs on a Binder thread of the
                    // receiving process, so an implementation that updates the UI must switch
                    // threads first.
                    packageInstalled(_arg0, _arg1);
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
