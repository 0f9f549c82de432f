/*
 * Shows a web page from the "url" intent extra in a WebView with JavaScript and DOM storage
 * enabled, under a custom action bar that holds only a back button. onCreate sets the layout,
 * builds the action bar, configures and loads the WebView, and then hides the layout's loading
 * spinner. The activity never returns RESULT_OK. Both the action-bar back button and the system
 * back key finish it with RESULT_CANCELED and a "cancelled_by_user" extra.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonCircleProgress;

public class EligiblityWebviewActivity extends Activity {
    private static final String TAG = EligiblityWebviewActivity.class.getSimpleName();

    private WebView mWebView;
    private ActionBar mActionBar = null;
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; initWebview loads it, so it must be set before initWebview runs.
        mUrl = getIntent().getStringExtra("url");

        setContentView(R.layout.mobile_network_subscription);

        initActionBar();

        mWebView = (WebView) findViewById(R.id.web_view);
        initWebview();

        CommonCircleProgress commonProgress = (CommonCircleProgress) findViewById(R.id.loading_progressbar);
        commonProgress.setVisibility(View.GONE);
    }

    /**
     * Replaces the title and home display with a custom view, keeping only a back button visible.
     */
    void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Inflated without a parent; its size comes from the LayoutParams given to setCustomView,
        // which make it full width and wrap its height.
        View mActionBarLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.plugin_custom_actionbar, null);
        ActionBar.LayoutParams actionLayout =  new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        mActionBar.setCustomView(mActionBarLayout, actionLayout);

        // API 19 and below get an icon, while 21 and above zero the toolbar insets and elevation
        // so the custom view spans a flat bar; API 20 gets neither.
        if (Build.VERSION.SDK_INT <= 19) {
            if (mActionBar != null) {
                mActionBar.setIcon(getResources().getDrawable(R.drawable.root_activity_icon));
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            // The parent exists only after setCustomView has attached the view, so this lookup
            // must follow that call.
            ViewParent parent = mActionBarLayout.getParent();
            if (parent != null && parent instanceof Toolbar) {
                ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
            }

            if (mActionBar != null) {
                mActionBar.setElevation(0);
            }
        }

        ImageView mUpButton  = (ImageView) mActionBarLayout.findViewById(R.id.action_up_button);
        LinearLayout mUpButtonLayout = (LinearLayout) mActionBarLayout.findViewById(R.id.layout_drawer);
        TextView mActionTitle = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);
        mActionTitle.setVisibility(View.GONE);

        mUpButton.setVisibility(View.VISIBLE);
        mUpButton.setBackground(null);
        mUpButton.setImageResource(R.drawable.plugin_winset_ic_ab_back);

        // The whole layout_drawer container is the click target, and it returns the same cancel
        // result as onBackPressed.
        mUpButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cancelled_by_user", "");
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void initWebview() {
        EsimLog.d(TAG, "initWebview() - mUrl : " + mUrl);

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDatabaseEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setSupportZoom(false);
        setting.setAllowFileAccess(false);
        setting.setAllowContentAccess(true);
        setting.setDefaultTextEncodingName("UTF-8");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);

        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of the page content follows the app's debuggable flag, on API 19
            // and later.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Replaces the default back handling so the result carries the same cancel extra as the up
     * button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("cancelled_by_user", "");
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
