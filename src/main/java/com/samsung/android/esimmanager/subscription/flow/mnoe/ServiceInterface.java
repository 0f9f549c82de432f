/*
 * Owns one binding to a carrier provisioning service and reports each step to the execution
 * handler as an empty message. The constructor picks the component, init binds it, request
 * forwards JSON over the binder and cleanup unbinds. request works only after
 * MESSAGE_INIT_SUCCESSFUL has arrived, because mService is set only in onServiceConnected.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.symelio.entitlement.IEuiccProvisioningService;
import com.symelio.entitlement.IResponseCallback;

/**
 * The connection to the carrier's provisioning app (EPS), which talks to the carrier's
 * entitlement server for us. The first EPS component of the carrier that is installed is bound;
 * the outcome is posted to the execution handler as MESSAGE_INIT_SUCCESSFUL or one of the failure
 * messages.
 */
public class ServiceInterface {
    private static final String TAG = FlowMnoe.TAG;

    private final Context mContext;
    private final Handler mExecutionHandler;
    private final CarrierConfig mCarrierConfig;
    private EpsComponent mEpsComponent;
    private IEuiccProvisioningService mService;
    /**
     * True once bindService has returned true, until cleanup runs; unbindService is called only
     * when it is set, since unbinding a connection that was never bound throws.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "EPS connected: " + name);
            mService = IEuiccProvisioningService.Stub.asInterface(binder);
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_INIT_SUCCESSFUL);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "EPS disconnected: " + name);
            // Clearing mService makes a later request report MESSAGE_REQUEST_FAILED instead of
            // calling a dead binder; mBound stays set, so cleanup still unbinds.
            mService = null;
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_CONNECTION_FAILED);
        }
    };

    public ServiceInterface(Context context, Handler executionHandler, CarrierConfig carrierConfig) {
        mContext = context;
        mExecutionHandler = executionHandler;
        mCarrierConfig = carrierConfig;
        if (carrierConfig != null) {
            PackageManager packageManager = context.getPackageManager();
            // Components are tried in the carrier's list order, and the first installed one wins;
            // if none is installed, mEpsComponent stays null.
            for (EpsComponent component : carrierConfig.getEpsComponents()) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, which is how a missing app is detected.
                    packageManager.getPackageInfo(component.getEpsPackageName(), 0);
                    mEpsComponent = component;
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "Not installed: " + component);
                }
            }
        }
    }

    /**
     * Null when none of the carrier's provisioning apps is installed.
     */
    public EpsComponent getEpsComponent() {
        return mEpsComponent;
    }

    public void init() {
        if (mCarrierConfig == null) {
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_INIT_FAILED_INVALID_CARRIER_CONFIG);
            return;
        }
        if (mEpsComponent == null) {
            // The carrier's provisioning app is missing, so it has to be installed or updated.
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_INIT_FAILED_MVS_NOT_UP_TO_DATE);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mEpsComponent.getEpsPackageName(), mEpsComponent.getEpsClassName()));
        try {
            // A true result only means the bind was started; success is reported later from
            // onServiceConnected.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "bind refused: " + e.getMessage());
            mBound = false;
        }
        if (!mBound) {
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_INIT_FAILED);
        }
    }

    public void request(String requestJson, IResponseCallback callback) {
        if (mService == null) {
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_REQUEST_FAILED);
            return;
        }
        try {
            // The answer comes back asynchronously through the callback; only a failure to place
            // the call is reported here.
            mService.request(requestJson, callback);
        } catch (RemoteException e) {
            EsimManagerHMConnection.getInstance().eSIMlogging("error", TAG, "request failed: " + e.getMessage());
            mExecutionHandler.sendEmptyMessage(ExecutionHandler.MESSAGE_REQUEST_FAILED);
        }
    }

    public void cleanup() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
    }
}
