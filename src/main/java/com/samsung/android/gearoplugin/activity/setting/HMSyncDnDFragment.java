/*
 * Settings screen with a single switch that controls whether Do Not Disturb is synced with the
 * watch. onStart binds views found through the activity and reads the saved
 * "sync_do_not_disturb_value" from the host manager. If the host manager is not yet available, it
 * queues a connection callback that reads the value later. Each switch change writes the value to
 * "bnr_hm_shared_preference" and sends a setting sync, then updateUI refreshes the On/Off label
 * and the link to the phone's Do Not Disturb settings. closeScreen can open
 * HMSyncPhoneSettingFragment before finishing the activity.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSyncDnDFragment extends BaseFragment implements ActionBarHelper.ActionBarListener {

    private static final String TAG = HMSyncDnDFragment.class.getSimpleName();
    private View mRootView;
    private SettingSingleTextWithSwitchItem mTextView;
    private RelativeLayout mSwitchLayout;
    private Switch mMasterSwitch;
    private String mDeviceId;
    private boolean mIsCheck;
    private TextView mDescriptionTextView;
    private TextView mGoToPhoneSetting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sync_do_not_disturb, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are found on the activity, which works here because by onStart the fragment's
        // layout is attached to it.
        mTextView = (SettingSingleTextWithSwitchItem) getActivity().findViewById(R.id.select_switch);
        mSwitchLayout = (RelativeLayout) getActivity().findViewById(R.id.switch_container);
        mMasterSwitch = (Switch) getActivity().findViewById(R.id.switch_btn);
        mDescriptionTextView = (TextView) getActivity().findViewById(R.id.description_textview);
        mGoToPhoneSetting = (TextView) getActivity().findViewById(R.id.go_to_phone_setting_textview);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());

        // Tapping anywhere in the row toggles the switch, which runs the change listener
        // registered below.
        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            mMasterSwitch.setChecked(!mMasterSwitch.isChecked());
            }
        });

        // Underlines the whole link text.
        SpannableString str = new SpannableString(mGoToPhoneSetting.getText());
        UnderlineSpan underline = new UnderlineSpan();
        str.setSpan(underline, 0, str.length(), 0);
        mGoToPhoneSetting.setText(str);

        mGoToPhoneSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "goToPhoneSettingSpanText::onClick()");
                // Opens the system Do Not Disturb settings by intent action.
                Intent intent = new Intent("android.settings.ZEN_MODE_SETTINGS");
                startActivity(intent);
            }
        });
        mMasterSwitch.setClickable(true);
        BaseHostManagerInterface object = BaseHostManagerInterface.getObject();
        if(object != null && object.IsAvailable()) {
            // The stored value defaults to true. The change listener is registered only
            // afterwards, so this initial setChecked saves nothing and sends no sync.
            mMasterSwitch.setChecked(HostManagerInterface.getInstance().getHMPrefBoolean(mDeviceId, "sync_do_not_disturb_value", true));
        } else {
            connectHostManager();
        }
        updateUI();

        mMasterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Availability is checked on every change; when it is missing, the change is
                // neither saved nor synced.
                BaseHostManagerInterface object = BaseHostManagerInterface.getObject();
                if(object != null && object.IsAvailable()) {
                    HostManagerInterface.getInstance().PMlogging(TAG,
                        "Sync Do Not Disturb : " + isChecked);
                    HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference",
                            "sync_do_not_disturb_value", isChecked);

                    if (isChecked) {
                        // Turning sync on sends code 25 with "fullsync"; turning it off sends code
                        // 26 with "syncdndoff".
                        HostManagerInterface.getInstance().settingSync(25, null, null, "fullsync");
                    } else {
                        HostManagerInterface.getInstance().settingSync(26, null, null, "syncdndoff");
                    
                        // When turning off, the watch's DnD last-modified value is stored under
                        // "lastModified", but only if AdvancedFeatures and that value are present.
                        AdvancedFeatures advancedFeatures = HostManagerInterface.getInstance().getAdvancedFeatures();
                        if(advancedFeatures!=null && advancedFeatures.getDnDLastModified()!=null) {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_hm_shared_preference",
                                 "lastModified", advancedFeatures.getDnDLastModified());
                        }
                    }
	    	} else {
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "Hostmanager is null");
                    // On reconnect, the queued callback resets the switch from the stored value,
                    // so a toggle made while disconnected is replaced by it.
                    connectHostManager();
                }
                updateUI();
            }
        });
        customizeActionBar();
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarListener(this);
        }
    }

    private void updateUI() {
        // The label and the link follow the switch state, so this must run after every change to
        // the switch.
        mDescriptionTextView.setText(R.string.sync_do_not_disturb_description);
        if (mMasterSwitch.isChecked()) {
            mTextView.setText(R.string.on_text);
            mGoToPhoneSetting.setVisibility(View.VISIBLE);
        } else {
            mTextView.setText(R.string.off_text);
            mGoToPhoneSetting.setVisibility(View.GONE);
        }
    }

    @Override
    protected void customizeActionBar() {
        String title = getResources().getString(R.string.sync_do_not_disturb_title);
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(title);
        }
        getActivity().setTitle(title);
    }

    /**
     * Queues a callback that reloads the switch from the stored value, writes that value back, and
     * refreshes the UI once the host manager connects.
     */
    protected void connectHostManager() {
        com.samsung.android.gearoplugin.util.Log.d(TAG, "gearoplugin connectHostManager");
        HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                com.samsung.android.gearoplugin.util.Log.d(TAG, "gearoplugin onConnected!");
                // Stays false when the switch is gone, and false is then written to the
                // preference.
                boolean isSyncChecked = false;
                if(mMasterSwitch!=null) {
                    mMasterSwitch.setChecked(HostManagerInterface.getInstance().getHMPrefBoolean(mDeviceId, "sync_do_not_disturb_value", true));
                    isSyncChecked = mMasterSwitch.isChecked();
                }
                HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference",
                         "sync_do_not_disturb_value", isSyncChecked);
                updateUI();
            }
        },0);
        // init runs after the callback is queued, so the callback is already waiting when the
        // connection completes.
        HostManagerInterface.getInstance().init(getActivity());
    }

    @Override
    public void closeScreen() {
        // When the activity was opened with the "from_ad_feature" extra set,
        // HMSyncPhoneSettingFragment is started before this activity finishes; finish runs in
        // every case.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("from_ad_feature", false)) {
            Navigator.startSecondLvlFragment(getActivity(), HMSyncPhoneSettingFragment.class);
        }
        getActivity().finish();
    }
}
