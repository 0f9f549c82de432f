/*
 * Shows the speech-to-text consent screen and stores the user's choice in SAVoiceRecorderSettings
 * under "voicerecorder_stt_policy" and "voicerecorder_stt_network_type". The choice also goes back
 * to the caller as a boolean "RESULT_OK" extra, while the result code stays RESULT_OK on every
 * path. When isValidSpeechToText is false, the screen closes at once without any views. Otherwise
 * onCreate builds the layout and onResume turns the message into HTML with three links. The
 * activity is tracked by GoProviderApplication while it is alive, and its destruction sends a kill
 * broadcast.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.Locale;

public class SAVoiceRecorderPolicyActivity extends Activity implements View.OnClickListener{
    private static final String TAG = SAVoiceRecorderPolicyActivity.class.getSimpleName();
    private TextView mTitle = null;
    private TextView mWarningText = null;
    private Button mAgreeButton = null;
    private Button mDeclineButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // Registered before super.onCreate. onDestroy removes it under the same check, and
        // SAVoiceRecorderSettingActivity finishes the tasks of tracked activities.
        if(SAVoiceRecorderVRUtils.isValidSpeechToText()){
            GoProviderApplication.addActivity(this);
        }
        super.onCreate(savedInstanceState);

        // Closes with RESULT_OK and no data intent, so there is no "RESULT_OK" extra to read.
        if(!SAVoiceRecorderVRUtils.isValidSpeechToText()){
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            if(SAVoiceRecorderVRUtils.isWearableGear1(this)){
                // requestFeature must run before setContentView; Android throws if it is requested
                // after content is added.
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                setContentView(R.layout.voicememo_b1_activity_voice_note_policy);
            }else {
                // The theme is set before the layout is inflated so that the inflated views pick
                // it up.
                setTheme(R.style.Theme_VoiceMemo_Default_NoIndicatorAndActionBar);
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                setContentView(R.layout.activity_voice_note_policy);

                // Alpha 255 makes the glow colour fully opaque.
                SAVoiceRecorderVRUtils.brandGlowEffect(this, Color.argb(255, 255, 238, 194));
            }
            initViews();
            // Default result without data. Agree, decline and back each replace it with an intent
            // carrying the extra.
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title goes to the action bar when there is one, and the in-layout title view is
        // hidden. Without an action bar the view shows the title instead.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.information_provision_agreement));
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
        } else {
            if (mTitle != null) {
                mTitle.setText(getString(R.string.information_provision_agreement));
                mTitle.setVisibility(View.VISIBLE);
            }
        }

        // Each link phrase is wrapped in an anchor wherever it appears in the message. For
        // example, "Read A and B" with link1 "A" becomes "Read <a …>A</a> and B". A phrase that is
        // not found leaves the message unchanged.
        String voicememo_msg = getString(R.string.information_provision_agreement_mgs);
        String voicememo_link1 = getString(R.string.voicememo_link1);
        String voicememo_link2 = getString(R.string.voicememo_link2);
        String voicememo_link3 = getString(R.string.voicememo_link3);

        // The link's data string contains "voicememo_nuanceinfo", which
        // SAVoiceRecorderPolicyInfoActivity checks for to show the link1 text.
        voicememo_msg = voicememo_msg.replace(voicememo_link1, "<a href=\"sherif-activity://voicememo_nuanceinfo\">"
                + voicememo_link1 + "</a>");

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
                Context.TELEPHONY_SERVICE);

        // Both tests must hold: a SIM country of "kr" and a default locale of exactly "ko_KR".
        // Only then does link2 open the in-app page, which is the bundled policy_korea.txt in
        // SAVoiceRecorderPolicyInfoActivity. A Korean SIM with locale "en_US" gets the web link.
        if (telephonyManager.getSimCountryIso().equals("kr") && Locale.getDefault().toString().equals("ko_KR")) {
            voicememo_msg = voicememo_msg.replace(voicememo_link2, "<a href=\"sherif-activity://voicememo_samsunginfo\">"
                    + voicememo_link2 + "</a>");
        } else {
            voicememo_msg = voicememo_msg.replace(voicememo_link2, "<a href= "+""+"http://account.samsung.com/legal/pp"+""+">" 
                    + voicememo_link2 + "</a>");
        }

        // The link3 target is read from a string resource.
        voicememo_msg = voicememo_msg.replace(voicememo_link3, "<a href="+""+  getString(R.string.nuance_privacy_policy_url)+""+">"
                + voicememo_link3 + "</a>");

        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes them
        // respond to taps.
        if(mWarningText != null) {
            mWarningText.setText(Html.fromHtml(voicememo_msg));
            mWarningText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back counts as a decline: it writes the same settings and result as the decline button.
     */
    @Override
    public void onBackPressed() {
        SAVoiceRecorderSettings.setSettings("voicerecorder_stt_policy", false);
        SAVoiceRecorderSettings.setSettings("voicerecorder_stt_network_type", "2");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_OK", false);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    /**
     * Runs only on the valid speech-to-text path, so the view fields stay null otherwise.
     */
    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mWarningText = (TextView) findViewById(R.id.content);

        mAgreeButton = (Button) findViewById(R.id.button_agree);
        mAgreeButton.setOnClickListener(this);

        mDeclineButton = (Button) findViewById(R.id.button_decline);
        mDeclineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_agree:
                // Agree sets the policy to true. The network type becomes "1" only when
                // checkSupportDataNetWork is false; otherwise the stored type is left as it is.
                SAVoiceRecorderSettings.setSettings("voicerecorder_stt_policy", true);
                if(!SAVoiceRecorderVRUtils.checkSupportDataNetWork(this)){
                    SAVoiceRecorderSettings.setSettings("voicerecorder_stt_network_type", "1");
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("RESULT_OK", true);
                setResult(Activity.RESULT_OK, resultIntent);

                // setResult comes before finish so that the caller receives this intent.
                finish();
                break;

            case R.id.button_decline:
                // Decline clears the policy and forces network type "2".
                SAVoiceRecorderSettings.setSettings("voicerecorder_stt_policy", false);
                SAVoiceRecorderSettings.setSettings("voicerecorder_stt_network_type", "2");
                resultIntent = new Intent();
                resultIntent.putExtra("RESULT_OK", false);
                setResult(Activity.RESULT_OK, resultIntent);

                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(SAVoiceRecorderVRUtils.isValidSpeechToText()){
            GoProviderApplication.removeActivity(this);
        }
        // Sent on every destroy. SAVoiceRecorderSAPServiceDataBroadcastReceiver forwards this
        // action to the provider agent.
        Intent sendIntent = new Intent("android.intent.action.KILL_PROCCESS_ACTION");
        BroadcastHelper.sendBroadcast(this, sendIntent);
        super.onDestroy();
    }
}
