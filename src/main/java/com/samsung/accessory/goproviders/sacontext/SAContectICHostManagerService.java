/*
 * Holds a binder proxy to the host manager service, received when Android delivers the connection
 * to this ServiceConnection, and uses it to look up a package name for an integer id. If a handler
 * was set before the connection arrives, onServiceConnected posts an empty message with what 0 and
 * then drops the proxy through close, so the proxy stays held only when no handler was set at
 * connect time. A disconnect also clears the proxy.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;

import java.util.List;

public class SAContectICHostManagerService implements ServiceConnection {

    private static final String TAG = "SAContectICHostManagerService";
    private Service mService;
    private ICHostManagerInterface mICHostManager;
    private Handler mHandler;
    private boolean isHostManagerAvailable = false;

    /**
     * The handler must be set before the connection arrives for onServiceConnected to signal it;
     * setting it later posts nothing until the next connection.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    /**
     * Only drops the proxy reference; nothing here unbinds the service.
     */
    public void close() {
        if (mICHostManager != null) {
            mICHostManager = null;
        }
    }
    
    /**
     * Returns null when no proxy is held or when the remote call throws RemoteException; the null
     * first argument goes to the remote getPackageName as it is.
     */
    @SuppressLint("LongLogTag")
    public String getPackageName(int id) {
        Log.i(TAG, "getPackageName starts");
        String packageName = null;
        if (mICHostManager == null) {
            Log.e(TAG, "mICHostManager IS NULL");
        } else {
            try {
                packageName = mICHostManager.getPackageName(null, id);
                Log.i(TAG, "getPackageName packageName = " + packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(TAG, "onServiceConnected");
        // asInterface returns the local object directly when the service lives in the same
        // process, and a proxy otherwise.
        mICHostManager = ICHostManagerInterface.Stub.asInterface(iBinder);
        // Message 0 carries no data, so the receiver learns only that the connection arrived; the
        // proxy is cleared right after posting.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
            close();
            Log.i(TAG, "close");
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.e(TAG, "onServiceDisconnected");
        // After this, getPackageName returns null until a new connection is delivered.
        mICHostManager = null;
    }
    
    @SuppressLint("LongLogTag")
    private Intent convertImplicitToExplicitIntent(Context context, Intent implicitIntent) {
        
        Log.d(TAG, "convertImplicitToExplicitIntent");
        Intent explicitIntent = null;
        
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        }
        
        Log.d(TAG, "resolveInfo has size [" + resolveInfo.size() + "]");
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        
        Log.d(TAG, "packageName [" + packageName + "] and className [" + className + "]");
        explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
        
    }

}
