/*
 * An activity screen with one switch that shows and changes whether the device's current location
 * is used for weather. The switch is on when either the ShowUseLocationPopup flag or the
 * CheckCurrentCityLocation flag in the SettingInfo from mCP is 1. Turning it on sets
 * ShowUseLocationPopup to 1 and, while CheckCurrentCityLocation is 0, asks EULAManager for the
 * user's agreement; on agreement a locating dialog is shown and mFP.getCurrentLocation(true) is
 * called. Answers come back through mCallback and are posted to the UI thread, where a success
 * stores the current-location city and an error offers a retry popup. The switch is re-read from
 * the flags on resume, after activity results and on each APPWIDGET_UPDATE broadcast.
 */
package com.samsung.accessory.saweather.ui.setting;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager.ActivityManagerFactory;
import com.samsung.android.weather.common.WeatherDataServiceConstant.TYPE;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.resource.activity.IActivityVisibleState;
import com.samsung.android.weather.resource.activity.WeatherActivity;
import com.samsung.android.weather.resource.eula.EULAManager;
import com.samsung.android.weather.resource.util.ResourceUtil;
import com.samsung.android.weather.resource.util.ToastUtil;
import com.samsung.android.weather.resource.view.dialog.CommonDialog;
import com.samsung.android.weather.resource.view.dialog.WeatherDialogInterface;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;
import com.samsung.android.weather.serviceinterface.RetrieverData;
import com.samsung.android.weather.serviceinterface.aidl.IWeatherCallback;
import com.samsung.android.weather.serviceinterface.aidl.WeatherCallbackFilter;

/**
 * The visible state comes from mIsVisible, which is set true in onCreate and onResume and false in
 * onPause; dialogs are hidden or shown only while it is true.
 */
public class WeatherSettingsUseCurrentLocation extends WeatherActivity implements IActivityVisibleState {

    private static final String LOG_TAG = "SETTING";

    private Context mContext = null;
    private boolean mIsVisible = false;
    // True while setSwitchStatus sets the switch from the stored flags, so the change listener
    // acts on the user's taps alone.
    private boolean mIsSwitchSetFromSettings = false;

    private RelativeLayout mSwitchLayout = null;
    private TextView mOnOffText = null;
    private Switch mSwitchView = null;
    private TextView mUseCurrentTextBody = null;
    private ScrollView mUseCurrentTextBodyScroll = null;
    private ActionBar actionbar;
    /**
     * Holds the locating progress dialog. Both hideAllDialog and the dialog's dismiss listener set
     * it back to null, so showLocatingDialog creates a fresh dialog on its next call.
     */
    private Dialog mLoadingDialog = null;

    /**
     * Filled from the "PACKAGE" and "from_settings" extras; when both are absent, onCreate locks
     * the screen to portrait unless support_rotation is true, and globaletting also drives the
     * fullscreen switch in setupActionbar.
     */
    private String settingvalue = null;
    private boolean globaletting = false;
    private EULAManager mEULAManager = null;
    /**
     * Non-null while the retry popup is open, which stops showRetryCurrentLocationPopup from
     * stacking a second one; its onDismiss sets it back to null.
     */
    private AlertDialog mRetryDialog = null;
    /**
     * Size of the on/off label in dp, read once in initViews and used as the base for the capped
     * font scaling in setOnOffTextStatus.
     */
    private float defaultTextSize;

    /**
     * EULA Listener
     */
    private EULAManager.EULAListener mEULAListener = new EULAManager.EULAListener() {

        @Override
        public void onUserRefusal(final int errorCode) {
            // The refusal only closes the locating dialog, and does so only while the screen is
            // visible; the switch and the stored flags are left as they are.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    SLog.d(LOG_TAG, "mEULAListener_onUserRefusal]");
                    if (isActivityVisible()) {
                        hideAllDialog();
                    }
                }
            });


        }

        @Override
        public void onUserAgrrement() {
            // The listener's work is posted with runOnUiThread so that the dialog calls run on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    SLog.d(LOG_TAG, "mEULAListener_onUserAgrrement]");
                    if (isActivityVisible()) {
                        showLocatingDialog();
                    }

                    // mCallback is removed and added again right before the request, so it is in
                    // place for the CURRENTLOC answer whether or not onServiceConnected added it
                    // earlier.
                    mFP.unregisterCallback(mCallback);
                    mFP.registerCallback(mCallback);
                    mFP.getCurrentLocation(true);
                }
            });
        }

        /* (non-Javadoc)
         * @see com.samsung.android.
         * weather.resource.eula.EULAManager.EULAListener#getUIContext()
         */
        @Override
        public Activity getUIContext() {
            return WeatherSettingsUseCurrentLocation.this;
        }

    };

    @Override
    protected void onServiceConnected(boolean reConnected) {
        SLog.d(LOG_TAG, "onServiceConnected");

        // mCallback's filter lists the SETTING and CURRENTLOC types, and only those two types are
        // handled by receiveSuccessResponse and receiveErrorResponse.
        mFP.registerCallback(mCallback);

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        SLog.d(LOG_TAG, "onServiceConnected");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menusettings_use_current_loc);
        setActivityVisibleState(true);

        mContext = this;
        Intent intent = this.getIntent();
        // The two extras tell how the screen was opened; they decide the orientation lock below
        // and the fullscreen handling in setupActionbar.
        settingvalue = intent.getStringExtra("PACKAGE");
        globaletting = intent.getBooleanExtra("from_settings", false);
        SLog.d(LOG_TAG, "settingvalue:" + settingvalue + ", globaletting:" + globaletting);

        if (settingvalue == null && globaletting == false) {
            if (!getResources().getBoolean(R.bool.support_rotation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setupActionbar(getResources().getConfiguration().orientation);

        // Views must exist before setEventListener attaches listeners to them, and mEULAManager
        // must exist before the first tap can call getUserAgreement.
        initViews();
        setUpGetCurrentLocation();
        setEventListener();

    }

    public void setActivityVisibleState(boolean isOpened) {
        mIsVisible = isOpened;
    }

    public boolean isActivityVisible() {
        return mIsVisible;
    }


    /**
     * Inflates a new custom action bar view on each call, from onCreate and from
     * onConfigurationChanged, and replaces the previous custom view with it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupActionbar(int configuration) {
        if (actionbar == null) {
            actionbar = getActionBar();
        }

        LinearLayout actionbarView
                = (LinearLayout)getLayoutInflater().inflate(R.layout.actionbar_weather, null);
        TextView actionbarTitle = (TextView)actionbarView.findViewById(R.id.actionbar_title);
        LinearLayout actionbarUpBtn =
                (LinearLayout)actionbarView.findViewById(R.id.actionbar_up_layout);

        actionbarTitle.setText(R.string.menu_current_city_show);
        actionbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        actionbarTitle.setSelected(true);

        // In right-to-left layouts the up button is turned 180 degrees so its arrow points the
        // other way.
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
        } else {
            actionbarUpBtn.setRotation(180);
        }

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            ActionBar.LayoutParams actionBarParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(actionbarView, actionBarParams);
        }

        // From API 22 on, the custom view's parent is cast to a Toolbar and its padding and
        // content insets are zeroed, so the custom view fills the bar edge to edge.
        if (Build.VERSION.SDK_INT > 21) {
            Toolbar parent = (Toolbar)actionbarView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        actionbarUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Only when opened with from_settings: fullscreen is switched off in portrait and on in
        // landscape; other orientation values change nothing.
        if (globaletting) {
            if (configuration == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * set up the current location listener.
     */
    private void setUpGetCurrentLocation() {
        // Builds the EULAManager that the switch listener and the retry popup use to ask for the
        // user's agreement.
        mEULAManager = new EULAManager(getApplicationContext(),
                0,
                InternalNetworkRetriever.getInstance(mContext));
    }

    /**
     * init the views of this activity
     */
    private void initViews() {
        mSwitchLayout = (RelativeLayout)findViewById(R.id.switchLayout);
        mOnOffText = (TextView)findViewById(R.id.onoffText);
        // Converts the label size from pixels to dp; for example 48 px at density 3.0 gives 16 dp.
        defaultTextSize = mOnOffText.getTextSize() / getApplicationContext().getResources().
                getDisplayMetrics().density;
        mSwitchView = (Switch)findViewById(R.id.switchView);
        mUseCurrentTextBody = (TextView)findViewById(R.id.use_current_text);
        mUseCurrentTextBodyScroll = (ScrollView)findViewById(R.id.use_current_text_scroll);
        // The agreement text is a Spanned, and LinkMovementMethod makes the links in it respond to
        // taps.
        final Spanned eula = ResourceUtil.getEULADescription(getApplicationContext());
        mUseCurrentTextBody.setText(eula);
        mUseCurrentTextBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * setting event listener.
     */
    private void setEventListener() {
        if (mSwitchLayout != null) {
            mSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the switch from the row fires the same checked-change listener as
                    // tapping the switch itself.
                    mSwitchView.toggle();
                }
            });
        }

        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes made by setSwitchStatus, so re-reading the stored flags never
                // writes them back or starts the agreement flow.
                if (mIsSwitchSetFromSettings) {
                    return;
                }
                SettingInfo settingInfo = mCP.getSettingInfo();
                if (settingInfo == null) {
                    SLog.e(LOG_TAG, "Setting information is null!");
                    return;
                }

                // Turning on always stores ShowUseLocationPopup as 1; the agreement is asked for
                // only while CheckCurrentCityLocation is 0.
                if (isChecked) {
                    settingInfo.setShowUseLocationPopup(1);
                    mCP.setSettingInfo(settingInfo);
                    setSwitchStatus();
                    if (settingInfo.getCheckCurrentCityLocation() == 0) {
                        mEULAManager.getUserAgreement(WeatherSettingsUseCurrentLocation.this, mEULAListener);
                    }
                } else {


                    // While CheckCurrentCityLocation is 1, setSwitchStatus keeps the switch on
                    // after the toast; the flags are left as they are.
                    if (settingInfo.getCheckCurrentCityLocation() == 1) {
                        ToastUtil.makeText(mContext, R.string.use_current_location_off_alert_popup);
                        setSwitchStatus();
                    } else {
                        if (isActivityVisible()) {
                            hideAllDialog();
                        }

                        // Reached only when CheckCurrentCityLocation is not 1, so the switch
                        // re-read at the end of setSwitchOff ends up off.
                        setSwitchOff();
                    }
                }

            }
        });
    }

    /**
     * Clears ShowUseLocationPopup, removes the "cityId:current" city, cancels the CURRENTLOC
     * request on mFP and then re-reads the switch. Returns early, changing nothing, if there is no
     * SettingInfo.
     */
    private void setSwitchOff() {
        SLog.d(LOG_TAG, "setSwitchOff");
        SettingInfo settingInfo = mCP.getSettingInfo();
        if (settingInfo == null) {
            SLog.e(LOG_TAG, "Setting information is null!");
            return;
        }
        settingInfo.setShowUseLocationPopup(0);
        mCP.setSettingInfo(settingInfo);
        mCP.removeCity("cityId:current");
        mFP.cancel(TYPE.CURRENTLOC.ordinal());

        setSwitchStatus();
    }

    @Override protected void onDestroy() {
        super.onDestroy();


        // clearResource also removes mCallback and sets mFP to null, so nothing in this activity
        // may use mFP after this point.
        clearResource();
    }

    @Override protected void onPause() {
        super.onPause();
        setActivityVisibleState(false);
        // Pairs with the registration in onResume, so the receiver is only registered while the
        // activity is in the foreground.
        unregisterReceiver(mFPResponseReceiver);

    }

    @Override protected void onResume() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
        setActivityVisibleState(true);

        // The flags may have changed while the screen was paused, so the switch is re-read on each
        // resume.
        mEULAManager.onResume();
        setSwitchStatus();
        // Each broadcast with this action re-reads the switch from the stored flags.
        registerReceiver(mFPResponseReceiver, new IntentFilter(
                "com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The action bar is rebuilt for landscape or portrait only; any other orientation value
        // leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupActionbar(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupActionbar(Configuration.ORIENTATION_PORTRAIT);
        }
        // Scrolls the agreement text back to the top after the layout change.
        mUseCurrentTextBodyScroll.setScrollY(0);  // Top
    }

    /**
     * The switch is on if either flag equals 1: ShowUseLocationPopup 0 with
     * CheckCurrentCityLocation 1 gives on, and both 0 gives off. mIsSwitchSetFromSettings is
     * raised around setChecked so the change listener returns at once.
     */
    public void setSwitchStatus() {
        if (mSwitchView != null) {
            SettingInfo settigInfo = mCP.getSettingInfo();
            if (settigInfo != null) {
                boolean isChecked = (1 == settigInfo.getShowUseLocationPopup() ||
                        1 == settigInfo.getCheckCurrentCityLocation());
                setOnOffTextStatus(isChecked);
                mIsSwitchSetFromSettings = true;
                mSwitchView.setChecked(isChecked);
                mIsSwitchSetFromSettings = false;
            } else {
                SLog.e(LOG_TAG, "Setting information is null!");
            }
        }
    }

    private void setOnOffTextStatus(boolean isChecked) {
        if (mOnOffText == null) {
            SLog.d(LOG_TAG, "setOnOffTextStatus] OnOffText is null");
            return;
        }
        // The system font scale is capped at 1.2; for example a 16 dp label becomes 19.2 dp at
        // font scale 1.5 and 14.4 dp at 0.9.
        final float MAX_FONT_SCALE = 1.2f;
        float scaledfont = getApplicationContext().getResources().getConfiguration().fontScale;

        if (scaledfont > MAX_FONT_SCALE) scaledfont = MAX_FONT_SCALE;

        mOnOffText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize * scaledfont);

        if (isChecked) {
            mOnOffText.setText(getResources().getString(R.string.on_text));
        } else {
            mOnOffText.setText(getResources().getString(R.string.off_text));
        }
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to mEULAManager first; for request code 0 the switch is then re-read
        // from the flags.
        mEULAManager.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 0) {
            setSwitchStatus();
        }
    }

    /**
     * hide all dialog.
     */
    private void hideAllDialog() {
        // A failing dismiss is logged and ignored, and the reference is cleared either way so a
        // later call starts from a new dialog.
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss(); // close it
            } catch (Exception e) {
                SLog.eng("", "AddCityActivity.hideLoadingDialog() " +
                        e.getLocalizedMessage());
            }
            mLoadingDialog = null;
        }
    }

    /**
     * get location dialog.
     */
    private void showLocatingDialog() {
        // The screen is kept on while locating; the dismiss listener clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mLoadingDialog == null) {
            // The indeterminate and cancelable arguments are true, so the back key can close the
            // dialog; touches outside it are turned off below.
            mLoadingDialog =
                    ProgressDialog.show(this, null, getString(R.string.dialog_gps_progressing),
                            true, true);
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDialog = null;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    /**
     * show retry current location popup.
     * @param errorType error type of the current location
     * @return true / false.
     */
    private boolean showRetryCurrentLocationPopup(int errorType) {
        // The popup is shown only while the activity is resumed and no retry popup is open; it
        // returns true when it shows one. Its positive button shows the locating dialog and asks
        // for agreement again, and on agreement the location is requested once more.
        if (ActivityManagerFactory.get().isActivityResumed(this) && mRetryDialog == null) {
            mRetryDialog = CommonDialog.createCurrentLocationRetryPopup(this,
                    new WeatherDialogInterface() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                showLocatingDialog();
                                mEULAManager.getUserAgreement(WeatherSettingsUseCurrentLocation.this,
                                        mEULAListener);
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mRetryDialog = null;
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            mRetryDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Receive the success response from service.
     * @param data    Bundle data
     */
    private void receiveSuccessResponse(Bundle data) {
        // The answer type is read from the bundle; a CURRENTLOC answer is dropped if the activity
        // is finishing or destroyed.
        RetrieverData retrievedData = new RetrieverData(data);
        int type = retrievedData.getType();
        SLog.d(LOG_TAG, "receiveSuccessResponse] type=" + type);
        if (type == TYPE.SETTING.ordinal()) {
            SettingInfo settingInfo = retrievedData.unpackData(SettingInfo.class);
        } else if (type == TYPE.CURRENTLOC.ordinal()) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            WeatherInfo weatherInfo = retrievedData.unpackData(WeatherInfo.class);
            SLog.d(LOG_TAG, "receiveSuccessResponse] CURRENT LOC: ");
            if (isActivityVisible()) {
                hideAllDialog();
            }
            // The answer is stored only when no current-location city exists or the stored one has
            // a different location, so a repeated fix for the same place writes nothing.
            WeatherInfo tmpInfo = mCP.getCity("cityId:current", true);
            if (tmpInfo != null) {
                if (!tmpInfo.getLocation().equals(weatherInfo.getLocation())) {
                    Utils.insertInfo(getApplicationContext(), mCP, weatherInfo);
                }
            } else {
                Utils.insertInfo(getApplicationContext(), mCP, weatherInfo);
            }
        }
    }

    /**
     * Receive the error response from service.
     * @param error    error
     * @param metadata metadata
     */
    private void receiveErrorResponse(String error, Bundle metadata) {
        // error must hold an integer code, since it is parsed both for the activity result and for
        // the retry popup.
        RetrieverData infoData = new RetrieverData(metadata);
        int type = infoData.getType();
        SLog.d(LOG_TAG, "receiveErrorResponse] type=" + type + ", " + error);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (type == TYPE.CURRENTLOC.ordinal()) {
            if (isActivityVisible()) {
                hideAllDialog();
            }
            setResult(Integer.parseInt(error), null);
            showRetryCurrentLocationPopup(Integer.parseInt(error));
        }
    }

    /**
     * callback of the weather service.
     */
    IWeatherCallback.Stub mCallback = new IWeatherCallback.Stub() {
        // Binder callbacks are posted to the UI thread, where the receive methods touch views and
        // dialogs.
        @Override
        public void onError(String error, final Bundle eventData) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    receiveErrorResponse(error, eventData);
                }
            });
        }

        @Override
        public void onResponse(final Bundle responseData) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    receiveSuccessResponse(responseData);
                }
            });
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            // Names the answer types this callback wants: SETTING and CURRENTLOC.
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(TYPE.SETTING);
            filter.addType(TYPE.CURRENTLOC);
            return filter;
        }
    };

    /**
     * clear resource.
     */
    private void clearResource() {
        // Releases the views and the dialog reference, destroys the EULAManager, and removes
        // mCallback before setting mFP to null.
        mContext = null;
        actionbar = null;
        mSwitchLayout = null;
        mOnOffText = null;
        mUseCurrentTextBody = null;
        mSwitchView = null;
        mLoadingDialog = null;
        if (mEULAManager != null) {
            mEULAManager.destroy();
            mEULAManager = null;
        }
        if (mFP != null) {
            mFP.unregisterCallback(mCallback);
            mFP = null;
        }
    }

    /**
     * Re-reads the switch on each broadcast it receives; it is registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver mFPResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SLog.d(LOG_TAG, "mFPResponseReceiver onReceive");
            setSwitchStatus();
        }

    };

}
