/*
 * Stub runs on the service side and unpacks each transaction, while ServiceProxy runs on the
 * client side and packs the same arguments. Both sides must write and read the arguments in the
 * same order and types, because a Parcel carries no field names and a mismatch shifts every later
 * read. Each proxy call starts its parcel with the interface token, which Stub checks with
 * enforceInterface before reading anything. Each reply begins with an exception header, written by
 * writeNoException and checked by readException, and is followed by the result.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the health app's wearable service (ServiceBinder.ACTION_WEARABLE_SERVICE).
 * Transaction codes follow the order of the methods below, starting at 1.
 */
public interface IService extends IInterface
{
    /**
     * Code 1; the reply carries an int marker, 1 followed by the parcelled ClientSession, or 0
     * when the session is null.
     */
    ClientSession openSession(int libVersion, String key, String target, String category,
            CallbackSessionListener listener) throws RemoteException;

    void closeSession(String target, String category) throws RemoteException;

    boolean getOobeState() throws RemoteException;

    boolean isValidCaller() throws RemoteException;

    String setDeviceStatus(String status) throws RemoteException;

    List<String> getDeviceList(String option) throws RemoteException;

    /**
     * The listener travels as a binder so the service can call back into this process;
     * unRegisterNodeStatusListener takes only the id, not the listener.
     */
    void registerNodeStatusListener(String listenerId, CallbackNodeStatusListener listener) throws RemoteException;

    void unRegisterNodeStatusListener(String listenerId) throws RemoteException;

    void registerConnectionListener(String listenerId, CallbackConnectionListener listener) throws RemoteException;

    void unRegisterConnectionListener(String listenerId) throws RemoteException;

    List<String> getNodeMonitorInternalList(int select, int category) throws RemoteException;

    public static abstract class Stub extends Binder implements IService
    {
        /**
         * This token is both attached to the Stub and checked by every enforceInterface, so both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sdk.healthconnectivity.privileged.core.IService";

        public Stub()
        {
            // attachInterface makes queryLocalInterface on this binder return the Stub itself,
            // which lets asInterface skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, a Stub of this process as-is, and a proxy for any other binder.
         */
        public static IService asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder whose owner attached this
            // descriptor in the same process.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IService) {
                return (IService) iInterface;
            }
            return new ServiceProxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered before
            // enforceInterface because that caller sends no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..11 go to Binder's default handling, which returns false for unknown
            // codes; this check also means the default branch below handles only code 11.
            if (code < 1 || code > 11) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    // Arguments are read in the order the proxy writes them (int version, key,
                    // target, category, listener binder); asInterface turns a null binder into a
                    // null listener.
                    ClientSession session = this.openSession(data.readInt(), data.readString(), data.readString(),
                            data.readString(), CallbackSessionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The int marker lets a null session be told apart, and the proxy reads it
                    // before calling CREATOR.
                    if (session != null) {
                        reply.writeInt(1);
                        session.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case 2:
                    this.closeSession(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case 3:
                    boolean oobe = this.getOobeState();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(oobe ? 1 : 0);
                    break;
                case 4:
                    boolean valid = this.isValidCaller();
                    reply.writeNoException();
                    reply.writeInt(valid ? 1 : 0);
                    break;
                case 5:
                    String result = this.setDeviceStatus(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                case 6:
                    List<String> devices = this.getDeviceList(data.readString());
                    reply.writeNoException();
                    // writeStringList accepts null and writes a -1 length, which
                    // createStringArrayList on the proxy reads back as null.
                    reply.writeStringList(devices);
                    break;
                case 7:
                    this.registerNodeStatusListener(data.readString(),
                            CallbackNodeStatusListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 8:
                    this.unRegisterNodeStatusListener(data.readString());
                    reply.writeNoException();
                    break;
                case 9:
                    this.registerConnectionListener(data.readString(),
                            CallbackConnectionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 10:
                    this.unRegisterConnectionListener(data.readString());
                    reply.writeNoException();
                    break;
                default:
                    List<String> nodes = this.getNodeMonitorInternalList(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeStringList(nodes);
                    break;
            }
            return true;
        }

        /**
         * Every proxy method builds a data parcel with start, hands it to call, and reads the
         * reply in the same order Stub wrote it.
         */
        private static final class ServiceProxy implements IService
        {
            private final IBinder remote;

            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            /** Writes the token, lets the caller add the arguments, runs the call and checks the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous, so transact blocks until the service has
                    // written the reply.
                    this.remote.transact(code, data, reply, 0);
                    // readException rethrows an exception reported by the Stub side, such as the
                    // SecurityException from enforceInterface.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here because the caller never receives it;
                    // on success ownership passes to the caller, which must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is recycled on every path, so a caller must not touch its data parcel
                    // after call returns or throws.
                    data.recycle();
                }
                return reply;
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                // The token must be written before any argument, because enforceInterface on the
                // Stub side reads it first.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public final ClientSession openSession(int libVersion, String key, String target, String category,
                    CallbackSessionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeInt(libVersion);
                data.writeString(key);
                data.writeString(target);
                data.writeString(category);
                // A null listener is written as a null binder, which the Stub's asInterface turns
                // back into null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                Parcel reply = call(1, data);
                try {
                    // Reads the 1/0 marker written by the Stub; finally recycles the reply after
                    // createFromParcel has consumed it, or after any throw.
                    return reply.readInt() != 0 ? ClientSession.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public final void closeSession(String target, String category) throws RemoteException {
                Parcel data = start();
                data.writeString(target);
                data.writeString(category);
                // Void calls still recycle the returned reply, which at that point holds only the
                // exception header.
                call(2, data).recycle();
            }

            public final boolean getOobeState() throws RemoteException {
                // No arguments are needed here, so start alone supplies the token.
                Parcel reply = call(3, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public final boolean isValidCaller() throws RemoteException {
                Parcel reply = call(4, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public final String setDeviceStatus(String status) throws RemoteException {
                Parcel data = start();
                data.writeString(status);
                Parcel reply = call(5, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public final List<String> getDeviceList(String option) throws RemoteException {
                Parcel data = start();
                data.writeString(option);
                Parcel reply = call(6, data);
                try {
                    // Returns null when the service wrote a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            public final void registerNodeStatusListener(String listenerId, CallbackNodeStatusListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(listenerId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(7, data).recycle();
            }

            public final void unRegisterNodeStatusListener(String listenerId) throws RemoteException {
                Parcel data = start();
                data.writeString(listenerId);
                call(8, data).recycle();
            }

            public final void registerConnectionListener(String listenerId, CallbackConnectionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(listenerId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(9, data).recycle();
            }

            public final void unRegisterConnectionListener(String listenerId) throws RemoteException {
                Parcel data = start();
                data.writeString(listenerId);
                call(10, data).recycle();
            }

            public final List<String> getNodeMonitorInternalList(int select, int category) throws RemoteException {
                Parcel data = start();
                // select and category are written as two ints in the order the Stub reads them for
                // code 11.
                data.writeInt(select);
                data.writeInt(category);
                Parcel reply = call(11, data);
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
