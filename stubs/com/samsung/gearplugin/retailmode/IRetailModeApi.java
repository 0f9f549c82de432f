// Stand-in for another app's AIDL interface (the retail-mode app's API, which this app's
// PMRetailModeService serves), as a plain Java interface with the Stub shape its callers use.
package com.samsung.gearplugin.retailmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRetailModeApi extends IInterface {
    void InstallRetailMode(String gearFileName, String gearName) throws RemoteException;

    String getRetailModeVersion(String packageName) throws RemoteException;

    String getRegisteredDeviceList() throws RemoteException;

    String getConnectedDeviceInfo() throws RemoteException;

    abstract class Stub extends Binder implements IRetailModeApi {
        private static final String DESCRIPTOR = "com.samsung.gearplugin.retailmode.IRetailModeApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static IRetailModeApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IRetailModeApi ? (IRetailModeApi) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
