/*
 * Carries a package name and an integer status code across a Binder as a one-way call. The Proxy
 * writes the interface token, then the string, then the int, and sends transaction code 1. The
 * Stub's onTransact checks the token and reads the fields back in that same order before calling
 * packageUnInstalled. asInterface returns the local Stub when the binder lives in the same
 * process, and otherwise wraps the binder in a Proxy.
 */
package com.samsung.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICheckAppUnInstallStateCallback extends IInterface {
    void packageUnInstalled(String packageName, int statusCode) throws RemoteException;

    public static abstract class Stub extends Binder implements ICheckAppUnInstallStateCallback {
        private static final String DESCRIPTOR = "com.samsung.android.aidl.ICheckAppUnInstallStateCallback";
        /**
         * The Proxy and onTransact both use the literal 1 instead of this constant, so renumbering
         * the transaction means changing all three places.
         */
        static final int TRANSACTION_packageUnInstalled = 1;

        private static class Proxy implements ICheckAppUnInstallStateCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void packageUnInstalled(String packageName, int statusCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(statusCode);
                    // Flag 1 is FLAG_ONEWAY and the reply parcel is null. The call returns without
                    // waiting for the receiver, and exceptions thrown on the remote side are not
                    // reported back to the caller.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckAppUnInstallStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned directly, which avoids parceling. Any other binder,
            // including a remote one, gets a Proxy.
            if (iin == null || !(iin instanceof ICheckAppUnInstallStateCallback)) {
                return new Proxy(obj);
            }
            return (ICheckAppUnInstallStateCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // This throws if the parcel's token differs from DESCRIPTOR. The two reads
                    // that follow must keep the Proxy's write order: string first, then int.
                    data.enforceInterface(DESCRIPTOR);
                    packageUnInstalled(data.readString(), data.readInt());
                    return true;
                // interface descriptor query
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not handled here go to the Binder base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
