/*
 * Turns three incoming broadcast actions into internal ones: a gear service status, a sync
 * request, or a health response. For each, it copies the relevant extras onto the inherited
 * provider service intent under an action name ending in _INTERNAL. The status case also copies
 * them onto the inherited internal broadcast intent. A sync request also records, in shared static
 * settings, whether a socket is used and the nonce that came with it. Any other action leaves the
 * intents as the base call left them.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class HealthServiceMessageGearSAction extends HealthServiceMessageActionStrategy {
    /**
     * Set only by a sync request: true when the intent carries the nonce extra. The same value is
     * copied into the static useSocket flag.
     */
    boolean isSocketConnection;

    private static final String TAG = "SHealth_Provider - HealthServiceMessageGearSAction";

    @Override
    public void execute(Intent _Intent, Context _Context) {
        // The base call runs before any check here, so it still receives a null or action-less
        // intent.
        super.execute(_Intent, _Context);

        WLOG.i(TAG, "execute()");

        // Returning early here means no internal action is set on the inherited intents by this
        // method.
        if (_Intent == null) {
            WLOG.e(TAG, "execute() : Intent is Null");
            return;
        }

        final String action = _Intent.getAction();

        if (TextUtils.isEmpty(action)) {
            WLOG.e(TAG, "execute() : Action is Invalid");
            return;
        }

        if ("com.samsung.android.shealth.GEAR_SERVICE_STATUS".equals(action)) {
            WLOG.d(TAG, "[WEARABLE_FLOW] [3] MobileConnectionReceiver received GEAR_SERVICE_STATUS");

            // getExtras() is null when the intent has no extras at all, and the getBoolean calls
            // below would then throw. Missing individual keys fall back to false, 0.0 and null.
            if (_Intent.getExtras() == null) {
                WLOG.e(TAG, "execute() : [GEAR_SERVICE_STATUS] Extra is Null");
                return;
            }
            final boolean result = _Intent.getExtras().getBoolean("EXTRA_RESULT");
            final double version = _Intent.getExtras().getDouble("VERSION");
            final String device = _Intent.getExtras().getString("DEVICE");
            // The error code defaults to 0 and is passed only to the internal broadcast, not to
            // the provider service intent.
            final int error = _Intent.getIntExtra("EXTRA_ERROR", 0);

            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Result = " + result);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Version = " + version);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Device = " + device);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Error = " + error);

            mProviderServiceIntent.setAction("com.samsung.android.shealth.GEAR_SERVICE_STATUS_INTERNAL");
            mProviderServiceIntent.putExtra("EXTRA_RESULT", result);
            mProviderServiceIntent.putExtra("VERSION", version);
            mProviderServiceIntent.putExtra("DEVICE", device);

            mInternalBR.putExtra("EXTRA_RESULT", result);
            mInternalBR.putExtra("VERSION", version);
            mInternalBR.putExtra("DEVICE", device);
            mInternalBR.putExtra("EXTRA_ERROR", error);
        } else if ("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC".equals(action)) {
            WLOG.d(TAG, "[WEARABLE_FLOW] [5] MobileConnectionReceiver received ACTION_GEAR_REQUEST_SYNC");

            // Missing extras default to zero; for example, a request without EXTRA_START_TIME is
            // forwarded with a start time of 0.
            final long startTime = _Intent.getLongExtra("EXTRA_START_TIME", 0L);
            final int pedoTimeSlot = _Intent.getIntExtra("EXTRA_PEDO_TIMESLOT", 0);
            final int sleepTimeSlot = _Intent.getIntExtra("EXTRA_SLEEP_TIMESLOT", 0);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Last Sync Time = " + startTime);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Pedo Time Slot = " + pedoTimeSlot);
            WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Sleep Time Slot = " + sleepTimeSlot);

            final double version = _Intent.getDoubleExtra("VERSION", 0.0);
            final String device = _Intent.getStringExtra("DEVICE");

            //[performance test]
            if (ShealthProvidersSettingVariables.Performtest) {
                // In performance-test mode, records the moment this sync request arrived in the
                // shared previousTime field.
                ShealthProvidersSettingVariables.previousTime = System.currentTimeMillis();
            }

            mProviderServiceIntent.setAction("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC_INTERNAL");
            mProviderServiceIntent.putExtra("EXTRA_START_TIME", startTime);
            mProviderServiceIntent.putExtra("VERSION", version);
            mProviderServiceIntent.putExtra("DEVICE", device);
            mProviderServiceIntent.putExtra("EXTRA_PEDO_TIMESLOT", pedoTimeSlot);
            mProviderServiceIntent.putExtra("EXTRA_SLEEP_TIMESLOT", sleepTimeSlot);
            try {
                // Only the presence of the nonce key decides socket mode. Its value is read
                // separately with a default of 0, so a key stored with a non-long value yields a
                // nonce of 0.
                isSocketConnection = _Intent.hasExtra("EXTRA_CRYPTOGRAPHIC_NONCE");
                WLOG.d(TAG, "execute() : [ACTION_GEAR_REQUEST_SYNC] isSocketConnection = " + isSocketConnection);
                if (isSocketConnection) {
                    ShealthProvidersSettingVariables.useSocket = true;
                    ShealthProvidersSettingVariables.setNonce_Num(_Intent.getLongExtra("EXTRA_CRYPTOGRAPHIC_NONCE", 0L));
                    WLOG.d(TAG, "[WEARABLE_FLOW] execute() : [ACTION_GEAR_REQUEST_SYNC] CRYPTOGRAPHIC_NONCE = " + ShealthProvidersSettingVariables.getNonce_Num());
                } else {
                    ShealthProvidersSettingVariables.useSocket = false;
                }
            } catch (Exception excep) {
                WLOG.e(TAG, "[WEARABLE_FLOW] execute() : [ACTION_GEAR_REQUEST_SYNC] No NONCE");
                ShealthProvidersSettingVariables.useSocket = false;
                excep.printStackTrace();
            }

        } else if ("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE".equals(action)) {
            WLOG.d(TAG, "[WEARABLE_FLOW] [9] MobileConnectionReceiver received ACTION_SHEALTH_RESPONSE");
            final String coachingResponse = _Intent.getStringExtra("EXTRA_COACHING_RESPONSE");

            //[performance test]
            if (ShealthProvidersSettingVariables.Performtest) {
                // The null check only runs in performance-test mode, where length() is needed;
                // otherwise a null response is forwarded as a null extra.
                if (coachingResponse == null) {
                    WLOG.e(TAG, "execute() : [ACTION_SHEALTH_RESPONSE] DATA_TYPE_EXTRA_COACHING_RESPONSE is Null");
                    return;
                }
                PerformanceLogUtil.ManageFlowTimeDuration(3, coachingResponse.length(), false);
            }

            mProviderServiceIntent.setAction("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL");
            mProviderServiceIntent.putExtra("EXTRA_COACHING_RESPONSE", coachingResponse);
        }
    }
}
