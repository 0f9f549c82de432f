/*
 * Exposes a binder stub through a bound Android service and routes each incoming SKMSProxyData
 * command to a SkmsaProxy instance, returning that call's string result. onCreate builds both the
 * proxy and the stub. onBind hands the stub out only for the matching intent action. onUnbind
 * destroys the proxy and nulls it, so later calls on a stub a client still holds get an error
 * result. Each call records the caller's package on the proxy, validates the input, dispatches on
 * the command number and then clears the caller, all while holding the proxy's monitor so commands
 * run one at a time.
 */
package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.skms.android.agent.SKMSAgentProxy;
import com.skms.android.agent.SKMSProxyData;

public class SKMSAgentProxyService extends Service {

    private SkmsaProxy proxy = null;
    private SKMSAgentProxy.Stub agent = null;

    @Override
    public IBinder onBind(Intent intent) {
        AgentLog.i("***** onBind");
        IBinder retIBinder = null;

        // Any other action gets null, so that bind yields no binder and the client cannot reach
        // jobExecutorManager.
        if (SKMSAgentProxyService.class.getName().equals(intent.getAction())) {
            retIBinder = agent;
        } else {
            if(Config.isDebug()){AgentLog.d("Wrong intent: " + intent.getAction());}
        }
        return retIBinder;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        AgentLog.i("***** onUnbind");
        // Clearing the field here is what sends later jobExecutorManager calls on the surviving
        // stub into the error branch, instead of using a destroyed proxy.
        if (null != proxy) {
            proxy.Destroy();
            proxy = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AgentLog.i("***** onCreate");

        if(Config.isDebug()){AgentLog.d("Creating Agent Proxy");}

        proxy = new SkmsaProxy(this);

        // The stub reads the proxy field on each call rather than capturing it, so a reset done by
        // onUnbind is seen by every later call.
        agent = new SKMSAgentProxy.Stub() {
	        @Override
	        public String jobExecutorManager(SKMSProxyData aSKMSProxyData)
	                throws RemoteException {
	            AgentLog.i("Entering jobExecutorManager");
	            String result = null;
                // The caller identity comes from the current binder transaction; its package name
                // is then used both for validation and as the proxy's caller.
                final int uid = Binder.getCallingUid();
                final String packagename = getPackageManager().getNameForUid(uid);
                if(Config.isDebug()){AgentLog.d("Call from " + packagename + ". UID " + Integer.toString(uid));}
	            // The local copy gives a non-null object to lock on; proxy is read again inside
	            // the lock because onUnbind may clear it between this read and acquiring the
	            // monitor.
	            final SkmsaProxy current = proxy;
	            if (null != current) {
	                synchronized (current) {
	                    if (null == proxy) {
                            if(Config.isDebug()){AgentLog.d("Internal error. Proxy is not initialized");}
	                        result = Config.makeResult(getApplicationContext(), "10000000");
	                    } else {
                            // The caller is set only for this one command and reset to null below
                            // under the same lock, so another call never runs with it.
                            proxy.SetCaller(packagename);
                            // The validator returns null when the data is acceptable; any other
                            // value is already an error result and is returned unchanged.
                            result = SKMSDataValidator.validate(getApplicationContext(), aSKMSProxyData,
                                    packagename);
                            if (result == null) {
                                AgentLog.d("Executing command");
                                switch (aSKMSProxyData.mCmd) {
                                    case 101:
                                        result = proxy.Execute(aSKMSProxyData);
                                        break;
                                    case 103:
                                        result = proxy.GetCplc(aSKMSProxyData);
                                        break;
                                    case 105:
                                        result = proxy.IsElligible(aSKMSProxyData);
                                        break;
                                    case 104:
                                        result = proxy.GetMemory(aSKMSProxyData);
                                        break;
                                    // Commands in this section are allowed only in DBG build and
                                    // only for special application
                                    case 500:
                                        if (Config.isDebug() && CheckPackagePriviledge(packagename)) {
                                            result = proxy.GetPhoneInfo(aSKMSProxyData);
                                        } else {
                                            result = Config.makeResult(getApplicationContext(), "10000001");
                                        }
                                        break;
                                    case 501:
                                        if (Config.isDebug() && CheckPackagePriviledge(packagename)) {
                                            result = proxy.SetSkmsAddress(aSKMSProxyData);
                                        } else {
                                            result = Config.makeResult(getApplicationContext(), "10000001");
                                        }
                                        break;
                                    case 502:
                                        if (Config.isDebug() && CheckPackagePriviledge(packagename)) {
                                            result = proxy.KeyRotation(aSKMSProxyData);
                                        } else {
                                            result = Config.makeResult(getApplicationContext(), "10000001");
                                        }
                                        break;
                                    // Unknown command numbers get the same error result as refused
                                    // debug commands.
                                    default:
                                        result = Config.makeResult(getApplicationContext(), "10000001");
                                        break;
                                }
                            } else {
                                AgentLog.e("Input data error");
                            }
                            proxy.SetCaller(null);
                            if (Config.isDebug()) {
                                AgentLog.d("jobexecutor result : " + result);
                            }
                        }
	                }
	            }
	            return result;
	        }
	    };

    }

    private boolean CheckPackagePriviledge(String packagename) {
        return checkAppHash(packagename, null);
    }

    private static boolean checkAppHash(String packagename, byte[] apphash) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AgentLog.i("***** onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return Service.START_STICKY;
    }

}
