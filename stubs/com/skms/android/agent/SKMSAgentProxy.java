// Stand-in for the key-management (SKMS) agent's AIDL interface (outside code), which this app's
// SKMSAgentProxyService serves, as a plain Java interface with the Stub shape its callers use.
package com.skms.android.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SKMSAgentProxy extends IInterface {
    String jobExecutorManager(SKMSProxyData data) throws RemoteException;

    abstract class Stub extends Binder implements SKMSAgentProxy {
        private static final String DESCRIPTOR = "com.skms.android.agent.SKMSAgentProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's own object when it lives in this process; null otherwise (no other app here). */
        public static SKMSAgentProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SKMSAgentProxy ? (SKMSAgentProxy) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
