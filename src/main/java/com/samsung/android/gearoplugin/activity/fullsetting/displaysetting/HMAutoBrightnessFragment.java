/*
 * Shows one switch for the auto low brightness setting and keeps it in step with the
 * DisplaySetting held by HostManagerInterface. onStart looks up its views from the host activity,
 * so it needs the layout from onCreateView to be attached first. A user toggle writes the new
 * value into DisplaySetting, sends it through settingSync and redraws. Updates pushed to the
 * main-thread handler redraw with FROM_WHERE set to 1, which stops that redraw from being sent
 * back. A missing DisplaySetting or a matching close-category message finishes the activity.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.displaysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.DisplaySetting;

public class HMAutoBrightnessFragment extends GearSettingFragment {

    private static final String TAG = HMAutoBrightnessFragment.class.getSimpleName();

    private View mRootView;

    /**
     * Summary row that shows the on or off text to match the master switch; only updateUI changes
     * it.
     */
    private SettingSingleTextWithSwitchItem mAutoLowBrightness;

    private Switch mMasterSwitch;
    private RelativeLayout mSwitchLayout;

    private DisplaySetting mDisplaySetting = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
                , @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.auto_low_brightness, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        mAutoLowBrightness = (SettingSingleTextWithSwitchItem) getActivity().findViewById(R.id.auto_low_brightness_switch);
        mSwitchLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        mMasterSwitch = (Switch) getActivity().findViewById(R.id.switch_btn);

        // Tapping anywhere in the container flips the switch, so it runs the same change listener
        // as a direct tap.
        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMasterSwitch.setChecked(!mMasterSwitch.isChecked());
            }
        });
        mMasterSwitch.setClickable(true);
        mMasterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fetched here because the listener can fire before updateSettingValue has loaded
                // the setting.
                if (mDisplaySetting == null) {
                    mDisplaySetting = HostManagerInterface.getInstance().getDisplaySetting();
                }
                if(mDisplaySetting != null) {
                    // Stored as the text "true" or "false", the form updateUI reads back with
                    // Boolean.parseBoolean.
                    mDisplaySetting.setIsAutoLowBrightness(String.valueOf(isChecked));
                }
                // only sync when the change came from the user, not from a handler update
                if (FROM_WHERE == 0) {
                    SALogUtil.insertSALog("222", 2151L, "ALB_Switch", isChecked ? "Off->On" : "On->Off");
                    HostManagerInterface.getInstance().settingSync(11, "autoLowBrightness", "displaySetting"
                            , String.valueOf(isChecked));
                }
                // Reloads and redraws. setChecked in updateUI fires this listener again only if
                // the stored value differs from the switch, so a normal toggle does not loop.
                updateSettingValue();
            }
        });
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(getString(R.string.auto_low_brightness_title_text));
        }

        getActivity().setTitle(getString(R.string.auto_low_brightness_title_text));
        // The handler is registered after the listeners exist, so pushed updates only reach a
        // fully wired screen.
        addSettingHandler();
    }

    private void addSettingHandler() {
        mSettingHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SETTING_UPDATED:
                        // FROM_WHERE is 1 only while this refresh runs, so a switch change caused
                        // by the pushed value is neither logged nor synced back.
                        FROM_WHERE = 1;
                        updateSettingValue();
                        FROM_WHERE = 0;
                        break;

                    case MSG_CLOSE_CATEGORY:
                        mCategory = msg.getData().getString("result");
                        // Only the "all" and "display" categories close this screen; null or any
                        // other value is ignored.
                        if (mCategory != null && (mCategory.equals("all")
                                || mCategory.equals("display")) && getActivity() != null) {
                            getActivity().finish();
                        }
                        break;

                    case MSG_DURING_CALL:
                        showDuringCallToast();
                        break;
                }
            }

        };

        HostManagerInterface.getInstance().setSettingHandler(mSettingHandler);
    }

    @Override
    protected void updateSettingValue() {
        mDisplaySetting = HostManagerInterface.getInstance().getDisplaySetting();

        if (mDisplaySetting != null && getActivity() != null) {
            updateUI();
        } else {
            // With no DisplaySetting there is nothing to show, so the screen closes; with no
            // activity attached nothing happens.
            if (mDisplaySetting == null && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void updateUI() {
        Log.d(TAG, "updateUI()");
        // parseBoolean gives true only for "true" in any letter case; null or other text leaves
        // the switch off.
        mMasterSwitch.setChecked(Boolean.parseBoolean(mDisplaySetting.IsAutoLowBrightness()));
        if (mMasterSwitch.isChecked()) {
            mAutoLowBrightness.setText(R.string.on_text);
        } else {
            mAutoLowBrightness.setText(R.string.off_text);
        }
    }

    @Override
    public void closeScreen() {
        SALogUtil.insertSALog("222", 1000L, "Up button");
        getActivity().finish();
    }
}
