/*
 * Background worker that hands each incoming intent to a health-service message strategy. The
 * strategy first processes the intent with the application context and then sends its message to
 * the provider. For the service-status action it also passes the data on internally.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.app.IntentService;
import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy.HealthServiceMessageActionContext;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

public class MobileConnectionIntentService extends IntentService {

    private static final String TAG = "SHealth_Provider - " + MobileConnectionIntentService.class.getSimpleName();

    HealthServiceMessageActionContext mActionContext;

    public MobileConnectionIntentService() {
        super("MobileConnectionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        WLOG.i(TAG, "onHandleIntent()");

        if (intent == null) {
            WLOG.e(TAG, "onHandleIntent() : Intent is Null");
            return;
        }

        // The context is built once per service instance and reused, but createStrategy runs again
        // for every intent, so each intent is handled by the strategy set up for it.
        if (mActionContext == null) {
            mActionContext = new HealthServiceMessageActionContext();
        }

        mActionContext.createStrategy();

        if (mActionContext.actionStrategy == null) {
            WLOG.e(TAG, "onHandleIntent() : HealthServiceMessageStrategy is Null");
            return;
        }

        String action = intent.getAction();

        // The strategy processes this intent first and only then sends to the provider; both calls
        // happen for every action.
        mActionContext.actionStrategy.execute(intent, ShealthProvidersApplication.getAppContext());
        mActionContext.actionStrategy.sendMessageToProvider();

        /**
         * A service status action is also passed on internally
         */
        if ("com.samsung.android.shealth.GEAR_SERVICE_STATUS".equals(action)) {
            mActionContext.actionStrategy.sendDataToInternal();
        }
    }
}
