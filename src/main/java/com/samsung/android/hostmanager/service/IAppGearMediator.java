/*
 * Binder stub that exposes eSIM and Gear-connection calls to another app over AIDL. Each method
 * forwards to HMeSIMManager or CommonUtils and catches any Exception, so the remote caller sees a
 * failure only as a false or null result. isBypassModeOn reports whether the listener from
 * registerListener is still held. A caller therefore registers, sends JSON while registered and
 * unregisters at the end.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.IAppGearMediatorInterface;
import com.samsung.android.hostmanager.aidl.IAppGearMediatorListener;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

public class IAppGearMediator extends IAppGearMediatorInterface.Stub {

    private static IAppGearMediator mIAppGearMediator;

    private static final String TAG = IAppGearMediator.class.getSimpleName();
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();
    private Context mContext = HMApplication.getAppContext();

    private IAppGearMediator() {
    }

    /**
     * Lazily creates the single stub; the same instance is returned to every binding client.
     */
    public static IAppGearMediator getInstance() {

        if (mIAppGearMediator == null) {
            mIAppGearMediator = new IAppGearMediator();
            Log.d(TAG, "IAppGearMediator, getInstance processId:" + Process.myPid());

        }
        Log.d(TAG, "IAppGearMediator, getInstance processId:" + Process.myPid());

        Log.d(TAG, "value mIAppGearMediator:  "+mIAppGearMediator);
        return mIAppGearMediator;
    }

    /**
     * Bypass mode is defined purely as whether HMeSIMManager currently holds an app listener;
     * false also covers the case where that check throws.
     */
    public boolean isBypassModeOn() throws RemoteException {
        boolean isBypassMode = false;
        try {
            isBypassMode = HMeSIMManager.getInstance().isAppGearMediatorListenerRegistered();
        } catch (Exception e) {
            Log.e(TAG, "Exception while registerListener");
            e.printStackTrace();
        }
        return isBypassMode;
    }

    /**
     * The result comes straight from HMeSIMManager; false means either the manager refused the
     * listener or the call threw.
     */
    public boolean registerListener(IAppGearMediatorListener listener) throws RemoteException {
        boolean result = false;
        try {
            result = HMeSIMManager.getInstance().registerListenerAppGearMediator(listener);
        } catch (Exception e) {
            Log.e(TAG, "Exception while registerListener");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes no argument, so it clears whatever listener HMeSIMManager holds rather than a specific
     * one.
     */
    public boolean unRegisterListener() throws RemoteException {
        boolean result = false;
        try {
            result = HMeSIMManager.getInstance().unregisterListenerAppGearMediator();
        } catch (Exception e) {
            Log.e(TAG, "Exception while unRegisterListener");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The JSON string is handed over as is; no parsing or device id is added here.
     */
    public boolean sendJSONMessageToGear(String msgJSON) throws RemoteException {
        boolean result = false;
        try {
            result = HMeSIMManager.getInstance().sendJSONMessageAppGearMediator(msgJSON);
        } catch (Exception e) {
            Log.e(TAG, "Exception while sendJSONMessageToGear");
            e.printStackTrace();
        }
        return result;
    }

    public boolean isGearConnected() throws RemoteException {
        boolean result = false;
        try {
            result = CommonUtils.isGearConnected();
        } catch (Exception e) {
            Log.e(TAG, "Exception while isGearConnected");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null if the lookup throws; otherwise whatever CommonUtils reports for the connected Gear.
     */
    public String getConnectedGearID() throws RemoteException {
        String result = null;
        try {
            result = CommonUtils.getConnectedGearID();
        } catch (Exception e) {
            Log.e(TAG, "Exception while getConnectedGearID");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the configuration string that HMeSIMManager builds for the eSIM manager app, or null
     * on any exception.
     */
    public String getInitialConfiguration() throws RemoteException {
        String initialData = null;
        try {
            initialData = HMeSIMManager.getInstance().getInitialConfigurationForeSIMManagerApp();
        } catch (Exception e) {
            Log.e(TAG, "Exception while getInitialConfiguration");
            e.printStackTrace();
        }
        return initialData;
    }
}
