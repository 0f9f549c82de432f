/*
 * Defines the callback contract that carries JSON text from the Gear side back into a client
 * process. A client extends Stub and passes it to registerListener. The other process then holds a
 * Proxy, and calling receiveJSONMessageFromGear on that Proxy sends the string to Stub.onTransact,
 * which hands it to the client's implementation.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppGearMediatorListener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAppGearMediatorListener {
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.IAppGearMediatorListener";
        static final int TRANSACTION_receiveJSONMessageFromGear = 0x1;

        public Stub() {
            super();
            this.attachInterface(this, "com.samsung.android.hostmanager.aidl.IAppGearMediatorListener");
            return;
        }

        /**
         * Same lookup as the mediator's asInterface: null for null, the local object if it is
         * registered in this process, and a Proxy otherwise.
         */
        public static IAppGearMediatorListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorListener");
                if ((iin == null) || (!(iin instanceof IAppGearMediatorListener))) {
                    return new Proxy(obj);
                } else {
                    return IAppGearMediatorListener.class.cast(iin);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles the one method code and the descriptor query. Because the method returns
         * nothing, the reply carries only the no-exception marker.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_receiveJSONMessageFromGear:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorListener");
                    this.receiveJSONMessageFromGear(data.readString());
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION. It answers with the descriptor string alone.
                case 1598968902:
                    reply.writeString("com.samsung.android.hostmanager.aidl.IAppGearMediatorListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppGearMediatorListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
                return;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.samsung.android.hostmanager.aidl.IAppGearMediatorListener";
            }

            /**
             * Sent with flags 0, so the caller blocks until the client's method has run. Any
             * exception the client reported is rethrown by readException, and both parcels are
             * recycled in finally.
             */
            public void receiveJSONMessageFromGear(String msgJSONGear) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorListener");
                    data.writeString(msgJSONGear);
                    this.mRemote.transact(Stub.TRANSACTION_receiveJSONMessageFromGear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return;
            }
        }

    }

    void receiveJSONMessageFromGear(String msgJSONGear) throws RemoteException;
}
