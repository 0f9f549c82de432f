/*
 * A screen-less entry activity that forwards to a settings screen and then finishes itself. When
 * the intent action matches the configured start action, the FROM_CLOCKS extra picks the clock
 * settings activity if true and the general settings activity otherwise. The finally block makes
 * the activity finish whether or not it forwarded anything.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class IntroActivity extends Activity {

    public static final String TAG = "SHealth_Provider - " + IntroActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WLOG.i(TAG, "action : ***************** ***************************");

        try {
            // Get the Action
            String action = getIntent().getAction();
            WLOG.i(TAG, "action : " + action);

            // A null action throws here; the catch logs the error, and finally still finishes.
            if (action.equals(getString(R.string.activity_start_action))) {
                boolean isFromClock = getIntent().getBooleanExtra("FROM_CLOCKS", false);
                WLOG.i(TAG, "isFromClock : " + isFromClock);
                Intent intent = null;
                if (isFromClock) {
                    intent = new Intent(IntroActivity.this, GMShealthProvidersClockActivity.class);
                } else {
                        intent = new Intent(IntroActivity.this, GMShealthProvidersSettingActivity.class);
                }
                // NEW_TASK makes the target start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (Exception e) {
            WLOG.e(TAG, e.getMessage());
        } finally {

            finish();
        }

    }

}
