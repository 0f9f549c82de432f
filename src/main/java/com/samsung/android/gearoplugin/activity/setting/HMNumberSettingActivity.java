/*
 * Lets the user edit the phone number stored for the current wearable and send it to that device.
 * onCreate loads the saved number for the current device ID into the text field and wires the
 * bottom buttons: OK sends the typed text as a JSON message through HostManagerInterface, and both
 * OK and Cancel then close the screen. The OK button is enabled only while the field has text;
 * this is rechecked on each edit and on each resume. A handler registered as the call-forwarding
 * listener closes the screen when one specific message arrives. The soft keyboard is shown after a
 * delay on resume and hidden on pause and on every close path.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.lang.ref.WeakReference;

public class HMNumberSettingActivity extends Activity {
    private static final String TAG = HMNumberSettingActivity.class.getSimpleName();
    private String mDeviceId = null;
    private SetupwizardBottomLayout mBottomLayout;
    private EditText mEditText = null;
    private String mWearablePhoneNumber = null;

    private HostManagerInterface mHostManagerInterface;

    /**
     * Built with the activity itself, so it already exists when onCreate registers it as the
     * listener.
     */
    private final HMNumberSettingActivity.CallForwardHandler mCallForwardHandler = new HMNumberSettingActivity.CallForwardHandler(this);

    /**
     * Keeps the activity only through a WeakReference, so the registered listener does not keep
     * the activity from being collected. A message that arrives after the activity is gone is
     * dropped.
     */
    private static class CallForwardHandler extends Handler {
        private final WeakReference<HMNumberSettingActivity> mActivity;

        public CallForwardHandler(HMNumberSettingActivity activity) {
            mActivity = new WeakReference<HMNumberSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMNumberSettingActivity activity = mActivity.get();

            if (activity != null) {
                Log.d(TAG, "CallForwardHandler() - " + msg.what);
                // Only this message type has an effect; any other value of what is just logged.
                // The keyboard is hidden before finishing, as in onBackPressed.
                if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_WEARABLE) {
                    activity.setShowSIP(false);
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreateView()");

        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(this);
        mWearablePhoneNumber = CallforwardingUtil.getWearableNumber(mDeviceId);
        setContentView(R.layout.activity_setting_number_dialog);

        initActionBar();

        mEditText = (EditText) findViewById(R.id.getGearNumber);
        mEditText.setFocusable(true);
        mEditText.setText(getNumberMessageText());
        // Moves the cursor to the end of the prefilled number, so typing appends to it.
        Selection.setSelection(mEditText.getText(), mEditText.getText().length());
        mEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Rechecks the button state on every edit. For example, deleting the last digit gives
            // length 0 and disables OK.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setButtonState(s.toString().length());
            }
        });

        mBottomLayout = (SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button);
        // Per the logged text, index 1 is OK and index 0 is Cancel. The number is sent before
        // onBackPressed, so the text is read while the field still holds it.
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click ok button");
                SALogUtil.insertSALog("603", 6008L, "OK");
                sendNumberSetting();
                onBackPressed();
            }
        });
        mBottomLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click cancel button");
                SALogUtil.insertSALog("603", 6007L, "Cancel");
                onBackPressed();
            }
        });

        // Registered after the views are set up, because the handler's message path calls
        // setShowSIP, which uses mEditText.
        mHostManagerInterface.setCallForwardingListener(mCallForwardHandler);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        setShowSIP(false);
        finish();
    }

    /**
     * The home case only logs. Going back from the custom action bar is handled by the up button
     * wired in initActionBar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // The TextWatcher is attached after setText in onCreate, so the prefilled text never
        // triggered it. This call sets the first correct button state and refreshes it on later
        // resumes.
        setButtonState(mEditText.getText().length());
        mEditText.requestFocus();
        // The keyboard is requested only if requestFocus actually gave the field focus.
        if (mEditText.isFocused()) {
            setShowSIP(true);
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        setShowSIP(false);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

    }

    /**
     * Only emptiness is tested. Length 0 disables the next (OK) button, and any length of 1 or
     * more enables it, with no check on the number's format.
     */
    private void setButtonState(int length) {
        Log.d(TAG, "setButtonState - length : " + length);

        if (length == 0) {
            mBottomLayout.setNextButtonEnabled(false);
        } else {
            mBottomLayout.setNextButtonEnabled(true);
        }
    }

    /**
     * Replaces the title area with a custom layout that has a back button and a title. If there is
     * no action bar, it logs and keeps the default look.
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }

        LayoutInflater mInflater;
        View mActionBarLayout;
        ActionBar.LayoutParams actionLayout;

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true); /**true:Customized title */
        // Below KitKat the home flag is kept together with the custom-view flag; otherwise only
        // the custom view is shown.
        if (HostManagerUtils.isVersionLowerThan_KK_OS()) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        } else {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        /** Custom Actionbar */
        mInflater = getLayoutInflater();
        mActionBarLayout = mInflater.inflate(R.layout.plugin_custom_actionbar, null);
        actionLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mActionBar.setCustomView(mActionBarLayout, actionLayout);
        ((ImageView) mActionBarLayout.findViewById(R.id.action_up_button)).setImageResource(R.drawable.plugin_winset_ic_ab_back);
        LinearLayout mUpButtonLayout = (LinearLayout) mActionBarLayout.findViewById(R.id.layout_drawer);
        mUpButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SALogUtil.insertSALog("603", 1000L, "Up button");
                onBackPressed();
            }
        });

        LinearLayout mActionBarButtonContainer = (LinearLayout) mActionBarLayout.findViewById(R.id.ly_action_btn_holder);
        // Both holders are emptied, so this screen shows no action buttons or switch.
        mActionBarButtonContainer.removeAllViews();
        mActionBarButtonContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        LinearLayout mActionBarSwitchContainer = (LinearLayout) mActionBarLayout.findViewById(R.id.ly_action_switch_holder);
        mActionBarSwitchContainer.removeAllViews();

        TextView tvActionTitle = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);

        tvActionTitle.setText(R.string.number_setting);
        // Up to KitKat an icon is set. From Lollipop on, the toolbar's content insets are zeroed
        // so the custom view can span the full width, and the shadow is removed. SDK level 20
        // matches neither branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mActionBar.setIcon(getResources().getDrawable(R.drawable.root_activity_icon));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewParent mViewParent = mActionBarLayout.getParent();
            // The instanceof test is false for null, so the parent is changed only when the custom
            // view sits directly in a Toolbar.
            if (mViewParent != null && mViewParent instanceof Toolbar) {
                Toolbar mToolbar = (Toolbar) mViewParent;
                mToolbar.setContentInsetsAbsolute(0, 0);
            }
            mActionBar.setElevation(0);
        }
    }

    private void setShowSIP(boolean isShowSIP) {
        Log.d(TAG, "setShowSIP() - isShowSIP : " + isShowSIP);

        if (isShowSIP) {
            // Focus is checked now, but the keyboard is shown 500 ms later by a posted Runnable.
            // Hiding, in the else branch, happens at once.
            final Handler IMEHandler = new Handler();
            if (mEditText.isFocused()) {
                IMEHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mEditText, 0);
                    }
                }, 500);
            }
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private String getNumberMessageText() {
        // Uses an empty string when the stored number fails hasDeviceNumber. That leaves the field
        // empty and the OK button disabled.
        return CallforwardingUtil.hasDeviceNumber(mWearablePhoneNumber) ? mWearablePhoneNumber : "";
    }

    private void sendNumberSetting() {
        Log.d(TAG, "sendNumberSetting()");

        // The field text replaces the cached number and is sent unchanged, so whatever the user
        // typed is what the device receives.
        mWearablePhoneNumber = mEditText.getText().toString();
        CallforwardingUtil.printPhoneNumber(mWearablePhoneNumber);
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CHANGE_GEARNUMBER_FROM_APPSIDE, String.valueOf(mWearablePhoneNumber));
    }
}
