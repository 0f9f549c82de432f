// Stand-in for the app store's AIDL interface (the store app's service for the watch: it opens the store's
// update list for a watch model), as a plain Java interface with the Stub shape its callers use. The tree
// names only the called member, so the interface and action names are chosen here. The store app is not
// installed here: a bind to it fails and asInterface finds no other app's binder.
package com.sec.android.app.samsungapps;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGearStoreService extends IInterface {
    /** Action the store app's service answers to (chosen here; the tree names none). */
    String ACTION = "com.sec.android.app.samsungapps.IGearStoreService";

    void showUpdateListGear2(String gearFakeModel, String gearOSVersion) throws RemoteException;

    abstract class Stub extends Binder implements IGearStoreService {
        private static final String DESCRIPTOR = "com.sec.android.app.samsungapps.IGearStoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static IGearStoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IGearStoreService ? (IGearStoreService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
