/*
 * Binder interface with five calls, each returning a boolean. Clients wrap the service's IBinder
 * with Stub.asInterface. Remote calls go through Proxy, which writes the interface token and
 * arguments, transacts with a fixed code, and reads back an exception header and a boolean sent as
 * an int. Stub.onTransact dispatches on that code, reads the arguments in the same order, calls
 * the implementing subclass and writes the reply. Listeners cross as binders, so the service can
 * call back into the client through IBundleResultListener or IResultListener.
 */
package com.samsung.android.gearoplugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What PayEnablingService offers the pay apps over binder: check the watch's pay enabler, check
 * and update the pay apps, and whether an update runs (the pay apps' AIDL contract, written out
 * as the AIDL compiler would).
 */
public interface IPayEnablingService extends IInterface {
    boolean checkGearEnabler(IBundleResultListener listener) throws RemoteException;

    /**
     * appIds cross as a string array; a null array is written with length -1 and read back as null
     * by createStringArray.
     */
    boolean checkAppsVersion(String[] appIds, IBundleResultListener listener) throws RemoteException;

    boolean updateApps(String[] appIds, IResultListener listener) throws RemoteException;

    boolean setStatusListener(IResultListener listener) throws RemoteException;

    boolean isUpdating() throws RemoteException;

    abstract class Stub extends Binder implements IPayEnablingService {
        private static final String DESCRIPTOR = "com.samsung.android.gearoplugin.service.IPayEnablingService";
        /**
         * Each code is a fixed offset from FIRST_CALL_TRANSACTION, and client and service must
         * agree on it. Renumbering would send an existing caller's request to a different method,
         * so a new method needs a new code appended after these.
         */
        static final int TRANSACTION_checkGearEnabler = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_checkAppsVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateApps = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setStatusListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isUpdating = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayEnablingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // An in-process caller gets the implementing object directly, and its calls skip
            // parceling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPayEnablingService) {
                return (IPayEnablingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_checkGearEnabler: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder followed by asInterface turns the caller's listener binder
                    // back into an IBundleResultListener, which is a Proxy when the listener lives
                    // in another process. A null binder yields a null listener, and the
                    // implementation receives it as it is.
                    IBundleResultListener listener = IBundleResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = checkGearEnabler(listener);
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true and 0 for false; the proxy reads
                    // any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkAppsVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them, the array first and
                    // then the listener binder. Swapping either side would misread the parcel.
                    String[] appIds = data.createStringArray();
                    IBundleResultListener listener = IBundleResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = checkAppsVersion(appIds, listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateApps: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] appIds = data.createStringArray();
                    // updateApps and setStatusListener take an IResultListener, so their callbacks
                    // carry an int code rather than a Bundle.
                    IResultListener listener = IResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = updateApps(appIds, listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setStatusListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IResultListener listener = IResultListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = setStatusListener(listener);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isUpdating: {
                    data.enforceInterface(DESCRIPTOR);
                    // isUpdating has no arguments; only the interface token is checked before the
                    // call.
                    boolean result = isUpdating();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unknown codes fall through to Binder, which also handles its own standard
                // transactions, such as the interface descriptor query.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPayEnablingService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean checkGearEnabler(IBundleResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing on asBinder().
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_checkGearEnabler, data, reply, 0);
                    // readException comes first, so an exception reported by the service is
                    // rethrown here before the boolean is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkAppsVersion(String[] appIds, IBundleResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(appIds);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_checkAppsVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateApps(String[] appIds, IResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order, array and then binder, must match the Stub's reads in the
                    // updateApps case.
                    data.writeStringArray(appIds);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_updateApps, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setStatusListener(IResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setStatusListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isUpdating() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Only the token is sent; the reply carries the exception header and then the
                    // boolean.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isUpdating, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
