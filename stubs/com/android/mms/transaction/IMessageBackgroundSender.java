// Stand-in for another app's AIDL interface (the messaging app's background message sender), as a plain Java interface with
// the Stub shape its callers use. That app is not installed here.
package com.android.mms.transaction;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMessageBackgroundSender extends IInterface {
    void startListening() throws RemoteException;

    void stopListening() throws RemoteException;

    void sendMessage(int appId, int msgId, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IMessageBackgroundSender {
        private static final String DESCRIPTOR = "com.android.mms.transaction.IMessageBackgroundSender";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static IMessageBackgroundSender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMessageBackgroundSender ? (IMessageBackgroundSender) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
