/*
 * Process-wide singleton that wraps an UpgradeManager built from the application context. At
 * creation it registers a listener that calls the manager's doAction with the reported store type,
 * but only when the reported flag is true. State reads and writes are passed straight to the
 * manager. doActionByState starts the installed-package check, whose result comes back through
 * that listener.
 */
package com.samsung.accessory.goproviders.shealthproviders.upgrade;

import android.content.Context;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

public class AppStateManager {

	final private static String TAG = "SHealth_Provider - " + AppStateManager.class
			.getSimpleName();

	private static AppStateManager sInstance = null;

	Context mContext;
	
    private UpgradeManager mUpgradeManager;
    /**
     * Called back by the manager; a false flag is only logged and triggers no action.
     */
    private UpgradeManager.OnAppUpdateListener mUpdateListener = new UpgradeManager.OnAppUpdateListener() {
			
		@Override
		public void onResult(boolean flag, int mStoreType) {
			WLOG.d(TAG, "check install: " + flag);
			if (flag) {
				mUpgradeManager.doAction(mContext, mStoreType);
			}

		}
	};
	
	/**
	 * get instance Method
	 */
	public static AppStateManager getInstance() {
		// Creates the instance on first call and returns the cached one afterwards.
		return sInstance == null ? createInstance() : sInstance;
	}

	/**
	 * create instance Method
	 */
	private synchronized static AppStateManager createInstance() {
		sInstance = new AppStateManager();
		// initialize runs before the instance is returned, so callers get a manager that already
		// has the listener registered.
		sInstance.initialize();
		return sInstance;
	}

	/**
	 * initialize method
	 */
	private void initialize() {
		mContext = ShealthProvidersApplication.getAppContext();
		
		mUpgradeManager = new UpgradeManager(mContext);
		mUpgradeManager.registerAppUpdateListener(mUpdateListener);
	}

	@Override
	protected void finalize() throws Throwable {
		mUpgradeManager.unregisterAppUpdateListener();
		super.finalize();
	}

	/**
	 * set state Method
	 */
	public void setState(StateType _Type, Boolean _Enabled) {
		WLOG.d(TAG, "setState() state = " + _Enabled);
		WLOG.d(TAG, "StateType  = " + _Type);
		mUpgradeManager.setState(_Type, _Enabled);

	}

	/**
	 * get sate method
	 */

	public boolean getState(StateType _Type) {
		WLOG.d(TAG, "getState()");
		return mUpgradeManager.getState(_Type);
	}

	/**
	 * do action method
	 */

	public void doActionByState() { 
		WLOG.d(TAG, "doActionByState()");
		
		// The outcome is not returned here; it arrives later through mUpdateListener.onResult.
		mUpgradeManager.checkInstalledPackage();
	}

	public interface StateManager {

		public boolean getState(StateType type);
		public void setState(StateType type, boolean state);
		public void doAction(Context context, int storeId);
	}

	public enum StateType {
		Upgrade,
		Install
	}
}
