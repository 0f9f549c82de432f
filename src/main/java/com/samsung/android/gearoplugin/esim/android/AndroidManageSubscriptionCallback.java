/*
 * JavaScript bridge that turns a web page's plan-selection result into the parent activity's
 * result and then finishes that activity. A selection of 1 yields RESULT_OK with next_UI_step set
 * to UIStep.UI_PREPARE_DOWNLOAD_PROFILE. Any other value yields RESULT_CANCELED with an empty
 * intent. The profile arguments are only logged.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

public class AndroidManageSubscriptionCallback {
    private static final String TAG = AndroidManageSubscriptionCallback.class.getSimpleName();
    private Activity mParent;
    private String mDeviceId;

    public AndroidManageSubscriptionCallback(Activity parent, String deviceId) {
        EsimLog.d(TAG, "AndroidManageSubscriptionCallback()");
        mDeviceId  = deviceId;
        mParent = parent;
    }

    /**
     * Callable from page script; the parent is finished on every call, whatever the selection.
     */
    @JavascriptInterface
    public void onPlanSelectionCompleted(int selection, int serviceResult, String profileIccid, String ProfileSmdpAddress, String ProfileActivationCode) {
        EsimLog.d(TAG, "AndroidManageSubscriptionCallback onPlanSelectionCompleted() - selection : " + selection + " / serviceResult : " + serviceResult + " / profileIccid : " + profileIccid
                    + " / ProfileSmdpAddress : " + ProfileSmdpAddress + " / ProfileActivationCode : " + ProfileActivationCode);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (selection == 1) {
            bundle.putSerializable("next_UI_step", UIStep.UI_PREPARE_DOWNLOAD_PROFILE);
            intent.putExtras(bundle);
            mParent.setResult(mParent.RESULT_OK, intent);
        }
        else {
            mParent.setResult(mParent.RESULT_CANCELED, intent);
        }
        mParent.finish();
    }
}
