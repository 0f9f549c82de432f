package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback contract (ConnectListener). The client implements Stub; the host manager calls it in the
 * same process, so asInterface hands back the local object.
 */
public interface ConnectListener extends IInterface {

    public static abstract class Stub extends Binder implements ConnectListener {
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.ConnectListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static ConnectListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ConnectListener) {
                return (ConnectListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onSuccess() throws RemoteException;
    void onFailure(int error) throws RemoteException;
}
