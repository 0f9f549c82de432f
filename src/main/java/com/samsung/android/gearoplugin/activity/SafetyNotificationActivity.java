/*
 * Shows a single-button notice, chosen by the intent action, that a safety service has expired;
 * pressing OK finishes this activity and opens the send-help-message settings screen through
 * Navigator. The two recognised actions differ only in whether the launched screen gets the "s1"
 * extra set to "false". Any other action leaves the layout as inflated, with no text set and no
 * button listeners.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.Log;

public class SafetyNotificationActivity extends Activity {
    private static final String TAG = SafetyNotificationActivity.class.getSimpleName();
    private static CommonDialog mProgressDialog;

    private ImageView image;
    private TextView buttonLeft;
    private TextView buttonOk;

    private static final String PACKAGE_NAME_SAFETY_S1_NOTI = "kr.co.s1.safeservice.gearmobile.notify";
    private static final String PACKAGE_NAME_SAFETY_S1_RES = "kr.co.s1.safeservice.gearmobile.response";
    private String mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate starts");
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE; window features must be requested before
        // setContentView, which is why this call comes first.
        requestWindowFeature(1);
        setContentView(R.layout.activity_callforward_notify);
        image = (ImageView) findViewById(R.id.dialogImageLayout);
        buttonOk = (TextView) findViewById(R.id.btn_ok);
        buttonLeft = (TextView) findViewById(R.id.btn_left);
        TextView cfTextMessage = (TextView) findViewById(R.id.textView_message);

        Intent i = getIntent();
        mAction = i.getAction();
        Log.d(TAG, "cfAction = " + mAction);
        if (PACKAGE_NAME_SAFETY_S1_NOTI.equals(mAction)) {
            // The image and left button are hidden so only the message and the OK button remain.
            image.setVisibility(View.GONE);
            cfTextMessage.setText("s1 service is expired. You can not use s1 services via the Send SOS requests");
            buttonLeft.setVisibility(View.GONE);
            buttonOk.setText(R.string.bnr_ok);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() only schedules the close, so the following launch still runs with
                    // this activity as its context.
                    closeActivity();
                    Navigator.startSecondLvlFragment(SafetyNotificationActivity.this, HMSettingSendHelpMessage_Solis.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent i) {
                            // The extra is the string "false", not a boolean.
                            i.putExtra("s1", "false");
                        }
                    });
                }
            });
        } else if (PACKAGE_NAME_SAFETY_S1_RES.equals(mAction)) {
            image.setVisibility(View.GONE);
            cfTextMessage.setText("s1 service is expired. You can not use s1 services via the Send SOS requests");
            buttonOk.setText(R.string.bnr_ok);
            buttonLeft.setVisibility(View.GONE);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                    Navigator.startSecondLvlFragment(SafetyNotificationActivity.this, HMSettingSendHelpMessage_Solis.class);
                }
            });
        }
        Log.d(TAG, "OnCreate ends");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume starts");
        // Applies fade animations to the transition into this activity.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
        Log.d(TAG, "onResume ends");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        super.onDestroy();
        Log.d(TAG, "onDestroy ends");
    }

    private void closeActivity() {
        Log.d(TAG, "closeActivity starts");
        finish();
        Log.d(TAG, "closeActivity ends");
    }

}
