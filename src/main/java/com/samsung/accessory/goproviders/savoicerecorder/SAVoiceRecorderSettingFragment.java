/*
 * Hosts the voice recorder settings screen, with an "auto transfer" list entry and a "transfer
 * now" entry whose enabled state depends on the stored auto-transfer mode. onCreate builds a
 * custom back-arrow action bar, inflates the preferences, binds the two entry fields and registers
 * a Bluetooth state receiver that closes the screen when Bluetooth goes off. onResume rebuilds the
 * transfer group from SAVoiceRecorderSettings, which replaces the objects the fields point to.
 * Taps on those entries are matched by identity against the fields, so every rebuild must re-read
 * both fields. onDestroy broadcasts the auto-transfer action and unregisters the receiver.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.ActionBar;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SAVoiceRecorderSettingFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = SAVoiceRecorderSettingFragment.class.getSimpleName();
    /**
     * Request codes matched in onActivityResult; both only refresh the auto-transfer summary and
     * the transfer-now state.
     */
    private final int DEFAULTNAME_RETURNCODE = 0;

    private final int STTWARNING_RETURNCODE = 1;
    private ActionBar mActionBar = null;
    private RelativeLayout top_menu;
    private ImageView mBackBtn;
    private TextView mThemeText;
    private Toast mToast = null;
    private ListPreference mAutoTransfer = null;
    private SAVoiceCustomPreference mTransferNow = null;
    private boolean isWearableGear1 = false;
    /**
     * Closes the hosting activity as soon as a Bluetooth state change leaves Bluetooth reported as
     * off by SAVoiceRecorderVRUtils.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                Log.d(TAG, "Voice Recorder onReceive()::action = " + intent.getAction());
                if (!SAVoiceRecorderVRUtils.checkBluetoothStatus()) {
                    Log.v(TAG, "Bluetooth is off - finish VoiceRecorder setting");
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mActionBar = getActivity().getActionBar();
        if (mActionBar != null) {
            top_menu = (RelativeLayout) View.inflate(getActivity(), R.layout.actionbar_back_icon_title, null);
            mBackBtn = (ImageView) top_menu.findViewById(R.id.actionbar_back_icon);
            // getLayoutDirection returns 0 for LTR and 1 for RTL, so in the RTL case the scale
            // below is -1 * 1 = -1, a horizontal flip.
            float layoutDirection = getActivity().getResources().getConfiguration().getLayoutDirection();
            // Mirror the back icon for right-to-left layouts
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                mBackBtn.setScaleX(-1 * layoutDirection);
            }
            mThemeText = (TextView) top_menu.findViewById(R.id.actionbar_back_title);
            mThemeText.setText(getString(R.string.voicerecorder_setting_app_name));
            mActionBar.setCustomView(top_menu);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            top_menu.findViewById(R.id.actionbar_back_press).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SAVoiceRecorderLogger.insertSALog("206", "1000");
                    getActivity().finish();
                }
            });
        }

        addPreferencesFromResource(R.xml.settings_preference);

        // Both lookups must come before initializePreference, which dereferences both fields.
        mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
        mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
        mAutoTransfer.setOnPreferenceClickListener(this);
        mTransferNow.setOnPreferenceClickListener(this);
        initializePreference();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The system sends the Bluetooth state broadcast, so no sender permission is required. The
        // receiver is unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // Refreshes the current objects first; updatePreferencebySubSettings then swaps in a
        // freshly inflated group and sets its summary from the stored mode.
        initializePreference();
        updatePreferencebySubSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        // Sent before unregistering, while getActivity() still returns the host, so listeners for
        // this action can pick up any auto-transfer change made on this screen.
        Intent intent = new Intent("intent.action.voice.memo.auto.transfer");
        BroadcastHelper.sendBroadcast(getActivity(), intent);
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Only acts when isWearableGear1 is set. The method always returns false, so the framework
        // does not store newValue itself. The value is set and its summary updated by hand
        // instead.
        if (isWearableGear1) {
            if (SAVoiceRecorderVRUtils.isValidSpeechToText()) {
                if (preference.getKey().equals(SAVoiceRecorderSettings.KEY_STT_NETWORK_TYPE)) {
                    Intent intent = new Intent("android.intent.action.STT_OPTION_CHANGED");
                    BroadcastHelper.sendBroadcast(getActivity(), intent);
                }
            }
            ListPreference temp = (ListPreference) preference;
            temp.setValue((String) newValue);
            temp.setSummary(temp.getEntry());
            initializePreference();

            if (preference == mAutoTransfer) {
                setTransferNowState();
                Intent intent = new Intent("intent.action.voice.memo.auto.transfer");
                BroadcastHelper.sendBroadcast(getActivity(), intent);
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (preference == mAutoTransfer) {
            // The auto-transfer entry does not use its own choice dialog. Any dialog it opened is
            // dismissed, with failures printed and ignored, and the sub-setting activity is
            // started in its place.
            Dialog dialog = mAutoTransfer.getDialog();
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR05");
            SAVoiceRecorderLogger.insertSALog("206", "2076");
            Intent intent = new Intent(getActivity(), SAVoiceRecorderSubSettingActivity.class);
            getActivity().startActivity(intent);
        } else if (preference == mTransferNow) {
            SAVoiceRecorderLogger.insertFeatureLog(GoProviderApplication.getAppContext(), "VR01");
            SAVoiceRecorderLogger.insertSALog("206", "2077");
            Intent intent = new Intent("intent.action.voice.memo.transfer.now");
            BroadcastHelper.sendBroadcast(getActivity(), intent);
            // Cancelling the previous toast keeps repeated taps from queueing a backlog of
            // "transferring" messages.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(GoProviderApplication.getAppContext(), R.string.sap_transferring, Toast.LENGTH_SHORT);
            if (mToast != null) {
                mToast.show();
            }
        }
        // Identity checks above only match while mAutoTransfer and mTransferNow point at the
        // objects now on screen.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false lets Preference continue to onPreferenceTreeClick, where the real
        // handling happens.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case DEFAULTNAME_RETURNCODE:
                initializePreference();
                break;
            case STTWARNING_RETURNCODE:
                initializePreference();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the transfer group between the normal and dimmed resource. Finding the target group's
     * key already present means the swap was done, which makes repeated calls harmless. The
     * Bluetooth-off branch rebinds both fields to the dimmed entries and disables them. The
     * Bluetooth-on branch enables only auto transfer.
     */
    private void updatePreferencebyBT() {
        Log.v(TAG, "updatePreference()");

        if (!SAVoiceRecorderVRUtils.checkBluetoothStatus()) {
            Log.v(TAG, "Bluetooth is off");

            if (findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM) != null) {
                Log.v(TAG, "off is already done");
            } else {
                Preference group = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER);
                if (group != null) {
                    getPreferenceScreen().removePreference(group);
                }
                addPreferencesFromResource(R.xml.settings_preference_dim);
                mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER_DIM);
                mAutoTransfer.setEnabled(false);
                mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW_DIM);
                mTransferNow.setEnabled(false);
            }
        } else {
            Log.v(TAG, "Bluetooth is on");
            if (findPreference(SAVoiceRecorderSettings.KEY_TRANSFER) != null) {
                Log.v(TAG, "on is already done");
            } else {
                Preference group = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM);
                if (group != null) {
                    getPreferenceScreen().removePreference(group);
                }
                addPreferencesFromResource(R.xml.settings_preference);
                mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
                mAutoTransfer.setEnabled(true);
                mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
                mTransferNow.setEnabled(false);
            }
        }
    }

    /**
     * Removes whichever transfer group is present, then inflates a fresh one. This keeps exactly
     * one copy on screen across repeated onResume calls.
     */
    private void updatePreferencebySubSettings() {
        Log.v(TAG, "updatePreferencebySubSettings()");
        Preference group = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER);
        if (group != null) {
            getPreferenceScreen().removePreference(group);
        }
        group = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM);
        if (group != null) {
            getPreferenceScreen().removePreference(group);
        }
        // The stored value falls back to AUTO_TRANSFER_ALWAYS (0). For example, stored "1" gives
        // ONLY_CHARGING: transfer now is disabled and the summary is the second entry of
        // R.array.transfer. Stored "2" (OFF) enables transfer now and shows the "off" string.
        int transfer_state = SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);
        if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
            addPreferencesFromResource(R.xml.settings_preference);
            mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
            mAutoTransfer.setEnabled(true);
            mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
            mTransferNow.setEnabled(true);
            mAutoTransfer.setSummary(getResources().getString(R.string.sap_off));
        } else {
            addPreferencesFromResource(R.xml.settings_preference);
            mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
            mAutoTransfer.setEnabled(true);
            mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
            mTransferNow.setEnabled(false);
            // A stored value outside 0 to 2 leaves the summary as inflated.
            if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS) {
                mAutoTransfer.setSummary(getResources().getStringArray(R.array.transfer)[0]);
            } else if (transfer_state == SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING) {
                mAutoTransfer.setSummary(getResources().getStringArray(R.array.transfer)[1]);
            }
        }
    }

    /**
     * Summary follows the entry label of the list's current value. getEntry returns null when that
     * value matches no entry.
     */
    private void initializePreference() {
        Log.v(TAG, "initializePreference()");

        mAutoTransfer.setSummary(mAutoTransfer.getEntry());
        setTransferNowState();
    }

    private void setTransferNowState() {
        // Transfer now is enabled only if the list value is "2" and the stored KEY_AUTO_TRANSFER
        // mode is not OFF. For example, list "2" with stored "0" gives enabled, and stored "2"
        // gives disabled. Any other list value gives disabled.
        String value = mAutoTransfer.getValue();
        boolean selectAble = false;
        if (value != null && value.equals(SAVoiceRecorderSettings.STT_NET_TYPE_OFF)) {
            selectAble = true;
        }

        if (SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS)
                == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
            mTransferNow.setEnabled(false);
        } else {
            mTransferNow.setEnabled(selectAble);
        }
    }
}
