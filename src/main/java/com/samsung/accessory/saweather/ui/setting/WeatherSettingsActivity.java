/*
 * Weather settings screen. At creation it chooses either a simple settings fragment or the full
 * one, based on the gear widget mode and an OOS check, and it builds a custom action bar whose up
 * button closes the activity. Intent extras decide whether it enters fullscreen for the current
 * orientation or locks to portrait. Once the weather service connects, it registers a remote
 * callback filtered to SETTING responses. Success results are posted to the UI thread and passed
 * to the full fragment only, and the callback is unregistered in onDestroy.
 */
package com.samsung.accessory.saweather.ui.setting;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.resource.activity.WeatherActivity;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;
import com.samsung.android.weather.serviceinterface.aidl.WeatherCallbackFilter;

/**
 * Setting Activity which provides user setting for the Weather
 */
public class WeatherSettingsActivity extends WeatherActivity {

    private static final String LOG_TAG = "SETTING";

    /**
     * After onCreate, exactly one of these two fragment fields is non-null, depending on the
     * branch taken there.
     */
    private WeatherSettingsFragment mSettingsFragment; /* Settings Fragment */
    private WeatherSimpleSettingsFragment mSimpleSettingsFragment;

    /**
     * Remote calls on this stub can arrive off the main thread, so each result is posted with
     * runOnUiThread. The finishing/destroyed check drops results that arrive for an activity that
     * is going away.
     */
    IWeatherCallback.Stub mCallback = new IWeatherCallback.Stub() {
        @Override
        public void onError(final String error, final Bundle bundle) throws RemoteException {
            if (isFinishing() || isDestroyed()) {
                SLog.d(LOG_TAG, "onErrorResponse] activity has been destoryed");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveErrorResponse(error, bundle);
                }
            });
        }

        @Override
        public void onResponse(final Bundle bundle) throws RemoteException {
            if (isFinishing() || isDestroyed()) {
                SLog.d(LOG_TAG, "onResponse] activity has been destoryed");
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveSuccessResponse(bundle);
                }
            });
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            // The filter limits delivered responses to the SETTING type.
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.SETTING);
            return filter;
        }
    };

    private void receiveSuccessResponse(Bundle bundle) {
        // The check is repeated because the activity can finish between posting the Runnable and
        // running it. When the simple fragment is active, mSettingsFragment is null and the
        // response is ignored.
        if (isFinishing() || isDestroyed()) {
            SLog.d(LOG_TAG, "receiveSuccessResponse] activity has been destoryed");
            return;
        }

        if (mSettingsFragment != null) {
            mSettingsFragment.receiveSuccessResponse(bundle);
        }
    }

    private void receiveErrorResponse(String error, Bundle bundle) {
        // The error bundle is wrapped in RetrieverData to read its type, which is compared to the
        // SETTING constant by ordinal.
        RetrieverData retrieverData = new RetrieverData(bundle);
        int type = retrieverData.getType();
        SLog.d(LOG_TAG, "receiveErrorResponse] type=" + type);

        if (type == WeatherDataServiceConstant.TYPE.SETTING.ordinal()) {
        }
    }

    @Override
    protected void onServiceConnected(boolean mIsRebind) {
        // Registration happens on every service connection, rebinds included; onDestroy performs
        // the matching unregister.
        mFP.registerCallback(mCallback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        SLog.d(LOG_TAG,"onCreate");
        // Intent extras are applied first, so window flags and orientation are set before any
        // fragment is added.
        setupActionBar(getResources().getConfiguration().orientation);

        // A gear widget mode of 1 or higher, combined with a failed OOS internal check, selects
        // the simple fragment, which gets no data service. Otherwise the full fragment receives
        // mFP and mCP. commitAllowingStateLoss lets the commit go through even after state has
        // been saved, at the cost of losing it on restore.
        if (SAWeatherApp.getWeatherWidgetGearMode(this) >= 1 && !SAWeatherApp.checkOOSInternal(this)) {
            mSettingsFragment = null;
            mSimpleSettingsFragment = new WeatherSimpleSettingsFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, mSimpleSettingsFragment).commitAllowingStateLoss();
        } else {
            mSimpleSettingsFragment = null;
            mSettingsFragment = new WeatherSettingsFragment();
            mSettingsFragment.setWeatherDataService(mFP, mCP);
            getFragmentManager().beginTransaction().replace(R.id.container, mSettingsFragment).commitAllowingStateLoss();
        }
        initActionBar();
    }

    private void initActionBar() {
        LinearLayout actionbarView = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_weather, null);
        TextView actionbarTitle = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        LinearLayout actionbarUpBtn = (LinearLayout) actionbarView.findViewById(R.id.actionbar_up_layout);

        actionbarTitle.setText(R.string.weather);
        actionbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        actionbarTitle.setSelected(true);

        // In right-to-left layouts the up button is rotated 180 degrees so the arrow points the
        // right way.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            actionbarUpBtn.setRotation(180);
        }
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions replaces all display flags, leaving only the custom view enabled.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            ActionBar.LayoutParams layoutParams =
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(actionbarView, layoutParams);
        }

        // Above Lollipop (API 22 and up), the custom view's parent is cast to Toolbar and its
        // padding and content insets are cleared, so the custom bar reaches both edges. The cast
        // assumes that parent really is a Toolbar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Toolbar parent = (Toolbar) actionbarView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        actionbarUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * TargetApi only silences lint for this method and has no effect at run time.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void setupActionBar(int orientation) {
        Intent intent = getIntent();
        String settingMode = getIntent().getStringExtra("SETTING_MODE");
        String settingvalue = intent.getStringExtra("PACKAGE");
        boolean globalSetting = intent.getBooleanExtra("from_settings", false);
        SLog.d(LOG_TAG, "setupActionBar] settingvalue: " + settingvalue + ", globalSetting: " + globalSetting);

        // A PACKAGE extra, or from_settings set to true, triggers the orientation-based fullscreen
        // handling. Otherwise, devices whose support_rotation resource is false are locked to
        // portrait.
        if(settingvalue != null || globalSetting) {
            showFullScreenOnEntering(orientation);
        } else if(!getResources().getBoolean(R.bool.support_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void showFullScreenOnEntering(int orientation) {
        // Portrait clears the fullscreen flag, and landscape sets it. Any other orientation value
        // leaves the window flags unchanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            /*Portrait mode*/
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /*Landscape mode*/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        SLog.d("","onDestroy");
        // The callback is unregistered before super.onDestroy. The null check covers the case
        // where mFP was never set.
        if(mFP != null) {
            mFP.unregisterCallback(mCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Calling overridePendingTransition before super.onResume applies the fade animations to
        // this activity's entry.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is discarded: only the home item returns true, and every other
        // item returns false.
        super.onOptionsItemSelected(item);
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                finish();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
