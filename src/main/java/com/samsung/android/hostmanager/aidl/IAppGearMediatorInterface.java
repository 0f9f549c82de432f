/*
 * Defines a Binder IPC contract through which a client process talks to a service about a
 * connected Gear: asking for its connection state, ID, initial configuration and bypass mode,
 * sending it JSON text, and registering a callback listener. A caller turns an IBinder into this
 * interface with Stub.asInterface. That returns the service object itself when it lives in the
 * same process, and a Proxy otherwise. Each Proxy method writes the interface token and any
 * argument into a Parcel, calls transact with its transaction code, then reads back an exception
 * marker and the result. Stub.onTransact reads the same codes in the same order and calls the
 * abstract methods. Booleans travel as ints, 1 for true and 0 for false.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppGearMediatorInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAppGearMediatorInterface {
        /**
         * Same text as the literal token that each Proxy call writes and onTransact enforces.
         * enforceInterface throws a SecurityException when the token it reads differs.
         */
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface";
        /**
         * Transaction codes shared by Proxy and onTransact. Changing a code on one side only would
         * route a call to the wrong case or to super.onTransact. The values run from 1 to 7 and do
         * not follow declaration order.
         */
        static final int TRANSACTION_getConnectedGearID = 0x5;
        static final int TRANSACTION_getInitialConfiguration = 0x6;
        static final int TRANSACTION_isBypassModeOn = 0x7;
        static final int TRANSACTION_isGearConnected = 0x4;
        static final int TRANSACTION_registerListener = 0x1;
        static final int TRANSACTION_sendJSONMessageToGear = 0x3;
        static final int TRANSACTION_unRegisterListener = 0x2;

        public Stub() {
            super();
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it, and callers in the same process skip the Parcel round trip.
            this.attachInterface(this, "com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
            return;
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process and implements the
         * interface, it returns the local object itself. Otherwise it returns a new Proxy that
         * marshals every call across the process boundary.
         */
        public static IAppGearMediatorInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                if ((iin == null) || (!(iin instanceof IAppGearMediatorInterface))) {
                    return new Proxy(obj);
                } else {
                    return IAppGearMediatorInterface.class.cast(iin);
                }
            }
        }

        /**
         * The Stub is itself the Binder, so the binder handed to other processes is this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call by its code. For each known code it checks the token,
         * unpacks the arguments in the order the Proxy wrote them and runs the method. It then
         * writes the no-exception marker before the result, because the Proxy calls readException
         * before reading the value. It returns false only when super.onTransact does so for an
         * unrecognised code.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch (code) {
                case TRANSACTION_registerListener:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    // A null binder from the caller becomes a null listener through asInterface,
                    // so the implementation receives null when the client passed none.
                    boolean registered = this.registerListener(IAppGearMediatorListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The Proxy treats any nonzero int as true. Writing 1 or 0 keeps both sides in
                    // step.
                    reply.writeInt(registered ? 1 : 0);
                    break;
                case TRANSACTION_unRegisterListener:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    boolean unregistered = this.unRegisterListener();
                    reply.writeNoException();
                    reply.writeInt(unregistered ? 1 : 0);
                    break;
                case TRANSACTION_sendJSONMessageToGear:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    // The string is read right after the token, matching the single writeString in
                    // the Proxy. A null sent by the client arrives as null.
                    boolean sent = this.sendJSONMessageToGear(data.readString());
                    reply.writeNoException();
                    reply.writeInt(sent ? 1 : 0);
                    break;
                case TRANSACTION_isGearConnected:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    boolean connected = this.isGearConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    break;
                case TRANSACTION_getConnectedGearID:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    String gearId = this.getConnectedGearID();
                    reply.writeNoException();
                    reply.writeString(gearId);
                    break;
                case TRANSACTION_getInitialConfiguration:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    String configuration = this.getInitialConfiguration();
                    reply.writeNoException();
                    reply.writeString(configuration);
                    break;
                case TRANSACTION_isBypassModeOn:
                    data.enforceInterface("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    boolean bypassOn = this.isBypassModeOn();
                    reply.writeNoException();
                    reply.writeInt(bypassOn ? 1 : 0);
                    break;
                // This is the value of IBinder.INTERFACE_TRANSACTION, the framework's query for
                // the interface descriptor. It replies with the string only, without a token check
                // or exception marker.
                case 1598968902:
                    reply.writeString("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    break;
                default:
                    // Leaves codes this interface does not define to Binder's default handling.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        /**
         * Client-side implementation that holds the remote binder and turns each interface method
         * into a synchronous transact call carrying that method's code.
         */
        private static class Proxy implements IAppGearMediatorInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
                return;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getConnectedGearID() throws RemoteException {
                // Both Parcels come from the framework pool. They are recycled in the finally
                // block even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    // Flags 0 makes this a two-way call that blocks until the service has replied.
                    this.mRemote.transact(Stub.TRANSACTION_getConnectedGearID, data, reply, 0);
                    // Rethrows an exception that the service reported in the reply. It has to come
                    // before readString, because the marker precedes the result.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String getInitialConfiguration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    this.mRemote.transact(Stub.TRANSACTION_getInitialConfiguration, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Returns the same descriptor that the Stub registers and enforces.
             */
            public String getInterfaceDescriptor() {
                return "com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface";
            }

            public boolean isBypassModeOn() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    this.mRemote.transact(Stub.TRANSACTION_isBypassModeOn, data, reply, 0);
                    reply.readException();
                    // A reply of 0 gives false and any other int gives true. The initial false is
                    // returned only if the call completes.
                    if (reply.readInt() != 0) {
                        result = true;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean isGearConnected() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    this.mRemote.transact(Stub.TRANSACTION_isGearConnected, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean registerListener(IAppGearMediatorListener listener) throws RemoteException {
                IBinder binder = null;
                // Unlike the other boolean calls, this one starts at true and is cleared on a
                // reply of 0. The mapping is the same: 0 gives false, anything else true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    // A null listener is sent as a null binder, and the Stub turns that back into
                    // a null listener.
                    if (listener != null) {
                        binder = listener.asBinder();
                    }

                    // On the receiving side this binder is wrapped by
                    // IAppGearMediatorListener.Stub.asInterface, so a listener in another process
                    // reaches the service as that interface's Proxy.
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean sendJSONMessageToGear(String msgJSON) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    // Written after the token, matching the single readString in onTransact.
                    data.writeString(msgJSON);
                    this.mRemote.transact(Stub.TRANSACTION_sendJSONMessageToGear, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean unRegisterListener() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface");
                    this.mRemote.transact(Stub.TRANSACTION_unRegisterListener, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }

    }

    String getConnectedGearID() throws RemoteException;

    String getInitialConfiguration() throws RemoteException;

    boolean isBypassModeOn() throws RemoteException;

    boolean isGearConnected() throws RemoteException;

    /**
     * The listener crosses IPC as its binder. The returned boolean is whatever the service's
     * implementation reports.
     */
    boolean registerListener(IAppGearMediatorListener listener) throws RemoteException;

    boolean sendJSONMessageToGear(String msgJSON) throws RemoteException;

    /**
     * Carries no argument, so nothing in the call identifies which listener is meant.
     */
    boolean unRegisterListener() throws RemoteException;
}
