/*
 * Shows the text behind one of the policy links in a WebView. The launching intent's data string
 * decides which text: the link1 message as inline HTML, or the bundled Korean policy asset.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;

public class SAVoiceRecorderPolicyInfoActivity extends Activity {
    private static final String TAG = SAVoiceRecorderPolicyInfoActivity.class.getSimpleName();

    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() " + savedInstanceState);
        // Tracked without conditions and removed in onDestroy, so SAVoiceRecorderSettingActivity
        // can finish this task.
        GoProviderApplication.addActivity(this);

        if(!SAVoiceRecorderVRUtils.isWearableGear1(this)) {
            setTheme(R.style.Theme_VoiceMemo_Default_NoIndicator);
        }
        // requestFeature has to come before setContentView, and the theme before inflation.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_voice_note_policy_info);

        mWebView = (WebView) findViewById(R.id.webview);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");

        // Only a data string containing "voicememo_nuanceinfo" selects the link1 text. A null
        // intent, null data or any other data shows the asset file.
        if (getIntent() != null && getIntent().getDataString() != null
                && getIntent().getDataString().contains("voicememo_nuanceinfo") == true) {

            setTitle(getString(R.string.voicememo_link1_title));

            // The pixel dimension is inserted as the font size attribute.
            int text_size = getResources().getDimensionPixelSize(R.dimen.policy_font_size);
            String str = "<font size=\""+text_size+"\">" + getString(R.string.voicememo_link1_mgs) + "</font>";
            // HTML collapses newlines, so each one becomes a break tag; "a\nb" becomes "a</br>b".
            String words = str.replaceAll("\n", "</br>");

            // With a null base URL, the HTML is loaded as data with no origin of its own.
            mWebView.loadDataWithBaseURL(null, words, "text/html",
                        "UTF-8", null);

        } else {
            setTitle(R.string.voicememo_link2);
            String fileUrl = "file:///android_asset/text/policy_korea.txt";
            mWebView.loadUrl(fileUrl);
            // The asset text is decoded as UTF-8.
            WebSettings mSettings = mWebView.getSettings();
            mSettings.setDefaultTextEncodingName("UTF-8");
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        GoProviderApplication.removeActivity(this);
        super.onDestroy();
    }
}
