/*
 * No-op IAutoUpdateController: each method only logs, and checkUpdateApps always returns false.
 * The single instance lives in the nested Holder class, so it is created when Holder is first
 * initialized, normally by the first getInstance call.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import com.samsung.android.hostmanager.pm.log.Log;

public class MockAutoUpdateController implements IAutoUpdateController {

    private static final String TAG = "PM:" + MockAutoUpdateController.class.getSimpleName();

    public static IAutoUpdateController getInstance() {
        return Holder.mSingleton;
    }

    static class Holder {
        private static MockAutoUpdateController mSingleton = new MockAutoUpdateController();
    }

    private MockAutoUpdateController() {
        //do nothing
    }


    @Override
    public boolean checkUpdateApps() {
        Log.d(TAG, "checkUpdateApps");
        return false;
    }


    @Override
    public void stopAutoUpdate() {
        Log.d(TAG, "stopAutoUpdate");
    }


    @Override
    public void notifyAutoUpdateSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateSettingChanged");
    }


    @Override
    public void notifyAutoUpdateNotificationSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateNotificationSettingChanged");
    }

}
