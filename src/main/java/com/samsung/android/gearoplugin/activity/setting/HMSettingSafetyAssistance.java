/*
 * Shows the safety assistance settings screen, which has two rows: one opens the send-help message
 * screen and the other opens the emergency contact screen. On every start the fragment counts the
 * stored emergency contacts with queryEmergencyContactSize. That call also rebuilds the static
 * contact-name list in HMSettingSendHelpMessage and deletes stored IDs whose contact is gone. If
 * no contact is left, the send-help preference for the current device and the "safety_enable"
 * system setting are forced to 0; otherwise the stored preference is read back. The resulting
 * value sets the On/Off subtext of the safety row.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Map;

public class HMSettingSafetyAssistance extends BaseFragment {

    /**
     * Host activity, assigned lazily in onStart. onDestroy releases the rows only when it was set,
     * meaning onStart has run.
     */
    private Activity mContext = null;
    private SettingDoubleTextItem mSafetyLayout = null;
    private SettingSingleTextItem mEmergencyContactLayout = null;
    /**
     * Cached send-help state shown on the safety row. Only 1 shows On; every other value,
     * including 0, shows Off.
     */
    private int mGetSendHelpMSG = 0;

    private HostManagerInterface mHostManagerInterface;


    private static String TAG = HMSettingSafetyAssistance.class.getSimpleName();
    public static final int COMMON_INDEX_ZERO = 0;
    public static final int COMMON_INDEX_ONE = 1;

    private static String phName = null;
    private static String phnumber = null;

    /**
     * Counts the emergency contacts kept in the "bnr_EMERGENCY_CONTACT_ID" preferences, whose keys
     * are contact IDs. Each key is checked with SOSUtil.getUpdatedDataFromContact. A contact that
     * exists adds its name to HMSettingSendHelpMessage.sContactName and to the count; a missing
     * one has its key removed. Example: three stored IDs with one deleted contact return 2 and
     * leave two names and two keys.
     */
    public static int queryEmergencyContactSize(final Context context) {
        Log.i(TAG, "queryEmergencyContactSize()");
        int size = 0;
        // Clearing first makes the shared static name list reflect only this pass, so repeated
        // calls do not pile up duplicate names.
        HMSettingSendHelpMessage.sContactName.clear();
        Log.i(TAG, "queryEmergencyContactSize()");
        final SharedPreferences prefs = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID",
                Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "_id : "
                        + entry.getKey() + " contactID: " + entry.getValue().toString());
                final String _id = entry.getKey();
                SOSUtil.SoSRawContact contact = new SOSUtil.SoSRawContact();

                final boolean isContactExist = SOSUtil.getUpdatedDataFromContact(
                        _id, context, contact);
                if (isContactExist) {
                    HMSettingSendHelpMessage.sContactName.add(contact._name);
                    size++;
                } else {
                    // Drop stored IDs whose contact no longer exists
                    prefs.edit().remove(entry.getKey()).apply();
                }
            }
        }
        Log.i(TAG, "queryEmergencyContactSize() size" + size);
        return size;
    }


    /**
     * Only inflates the layout. The rows are looked up later in onStart through the activity, so
     * this view must be attached by then.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_settings_safety_assistance, container, false);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        if (mContext == null) {
            mContext = getActivity();
        }
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();

        // The rows are found through getActivity() rather than the fragment view. An id missing
        // from the attached hierarchy gives null and fails at setFocusable below.
        mSafetyLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.WatchSettingsafetyLayout);
        mEmergencyContactLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.WatchSettingEmergencyContactLayout);
        mSafetyLayout.setFocusable(true);
        mEmergencyContactLayout.setFocusable(true);

        // The try/catch logs any exception thrown while opening the next screen instead of letting
        // it escape the click callback.
        mSafetyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickSafety(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mEmergencyContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickEmergencyContact(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // With no valid contact, send-help is switched off: the watch preference is set to "0" and
        // "safety_enable" to 0. On API 23 and up this goes through the host manager's Settings
        // wrapper, which takes a Context; on older versions it uses the platform setting through a
        // ContentResolver.
        if (queryEmergencyContactSize(mContext) == 0) {
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
            if (Build.VERSION.SDK_INT >= 23) {
                Settings.System.putInt(mContext, "safety_enable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
            }
            mGetSendHelpMSG = 0;
        } else {
            // An empty string counts as 0. Any other value is parsed with Integer.valueOf, so a
            // non-numeric string throws NumberFormatException here.
            String mGetSharedString = mHostManagerInterface.getPreference(deviceId, "send_help_pref");
            mGetSendHelpMSG = mGetSharedString.equals("") ? 0 : Integer.valueOf(mGetSharedString);
        }

        // Has to run after mSafetyLayout is assigned above, because setIntValueSubtext
        // dereferences it.
        setIntValueSubtext(mGetSendHelpMSG);

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected()");
        // Home is only logged; every item, including home, is handed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Clears the click listeners and drops the row references. The whole block is skipped when
        // mContext is null, meaning onStart never assigned the rows.
        if (mContext != null) {
            if (mSafetyLayout != null) {
                mSafetyLayout.setOnClickListener(null);
                mSafetyLayout = null;
            }
            if (mEmergencyContactLayout != null) {
                mEmergencyContactLayout.setOnClickListener(null);
                mEmergencyContactLayout = null;
            }
        }
    }


    /**
     * Maps 1 to common_on and any other value to common_off. mSafetyLayout must already be looked
     * up.
     */
    public void setIntValueSubtext(int motionValue) {
        Log.i(TAG, "setIntValueSubtext()");
        mSafetyLayout.setSubText(motionValue == 1 ? R.string.common_on : R.string.common_off);
    }


    /**
     * Opens HMSettingSendHelpMessage as a second-level fragment. mContext is set in onStart, which
     * is also where this click is wired.
     */
    public void onClickSafety(View view) {
        Navigator.startSecondLvlFragment(mContext, HMSettingSendHelpMessage.class);
    }

    /**
     * Opens HMSettingSafetyNSContact, the emergency contact screen, the same way.
     */
    public void onClickEmergencyContact(View view) {
        Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
    }

    @Override
    protected void customizeActionBar() {
        // Removes every action bar button, then shows the safety list title.
        Log.i(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_safety_list);
    }

}
