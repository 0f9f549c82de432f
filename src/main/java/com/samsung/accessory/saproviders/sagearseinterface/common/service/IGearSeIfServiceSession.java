package com.samsung.accessory.saproviders.sagearseinterface.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of a session with the watch's secure element: a client opens a logical channel
 * to an applet (its AID) and sends APDUs on it. Stub is the service side and Proxy the client side.
 */
public interface IGearSeIfServiceSession extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IGearSeIfServiceSession {
        private static final String DESCRIPTOR = "com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceSession";
        static final int TRANSACTION_openLogicalChannel = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_transmit = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object for a binder of this process, and a
         * Proxy that parcels each call for any other binder.
         */
        public static IGearSeIfServiceSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGearSeIfServiceSession) {
                return (IGearSeIfServiceSession) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null response is written as 0, a response as 1 and its fields; the out error follows,
         * flagged 1, as the Proxy reads it back.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            GearSeIfError error = new GearSeIfError();
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_openLogicalChannel:
                    data.enforceInterface(DESCRIPTOR);
                    OpenLogicalChannelResponse response = this.openLogicalChannel(data.createByteArray(),
                            data.readByte(), data.readString(), error);
                    reply.writeNoException();
                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    reply.writeInt(1);
                    error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_transmit:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] rsp = this.transmit(data.readInt(), data.createByteArray(), error);
                    reply.writeNoException();
                    reply.writeByteArray(rsp);
                    reply.writeInt(1);
                    error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGearSeIfServiceSession {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public OpenLogicalChannelResponse openLogicalChannel(byte[] aid, byte p2, String callerPkgName,
                                                                 GearSeIfError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(aid);
                    data.writeByte(p2);
                    data.writeString(callerPkgName);
                    this.mRemote.transact(Stub.TRANSACTION_openLogicalChannel, data, reply, 0);
                    reply.readException();
                    OpenLogicalChannelResponse response = reply.readInt() != 0
                            ? OpenLogicalChannelResponse.CREATOR.createFromParcel(reply) : null;
                    if (reply.readInt() != 0) {
                        error.readFromParcel(reply);
                    }
                    return response;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] transmit(int channelNumber, byte[] command, GearSeIfError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(channelNumber);
                    data.writeByteArray(command);
                    this.mRemote.transact(Stub.TRANSACTION_transmit, data, reply, 0);
                    reply.readException();
                    byte[] rsp = reply.createByteArray();
                    if (reply.readInt() != 0) {
                        error.readFromParcel(reply);
                    }
                    return rsp;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** The channel the secure element opened to the applet, or null with the error set. */
    OpenLogicalChannelResponse openLogicalChannel(byte[] aid, byte p2, String callerPkgName, GearSeIfError error)
            throws RemoteException;

    /** The response APDU (data, SW1, SW2), or null with the error set. */
    byte[] transmit(int channelNumber, byte[] command, GearSeIfError error) throws RemoteException;
}
