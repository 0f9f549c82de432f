/*
 * The voice memo settings state lives in SAVoiceRecorderSettings, and both activities read it, so
 * the test writes it before building anything. SAVoiceRecorderSettingActivity reads it at setup to
 * fill the auto-transfer preference summary. A click on that row only records an intent, which the
 * test then builds into SAVoiceRecorderSubSettingActivity by hand. That activity must check the
 * radio for the stored mode, and it must write the picked mode back to the same store.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice memo settings screen, opened by the companion host app's action, shows the stored
 * auto-transfer mode; its row opens the auto-transfer screen, which checks the stored mode and
 * stores the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SAVoiceRecorderSettingActivityTest {

    @Test
    public void autoTransferModeIsShownAndChanged() {
        // Stored first because the summary and the checked radio are both taken from this value at
        // setup; storing it later would leave the screens showing whatever was there before.
        SAVoiceRecorderSettings.setSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER,
                SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING);
        // the companion host app opens the voice memo settings by their action
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent("com.samsung.accessory.goproviders.savoicerecorder.SAVoiceRecorderSettingActivity");
        // The action has to be declared in the manifest; with no match resolveActivity returns
        // null and the next line fails with a NullPointerException instead of an assertion.
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(SAVoiceRecorderSettingActivity.class.getName(), target.activityInfo.name);
        // Makes the intent explicit while keeping the action on it, so the built activity sees the
        // same intent the host app would send.
        open.setClassName(app, target.activityInfo.name);
        SAVoiceRecorderSettingActivity settings = Robolectric.buildActivity(SAVoiceRecorderSettingActivity.class, open)
                .setup().get();
        // The fragment is found by its container id in the activity layout, and the cast fails if
        // a fragment of another type sits there.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.setting_view_fragment);
        Preference autoTransfer = fragment.findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
        assertEquals(settings.getString(R.string.sap_on_when_charging), autoTransfer.getSummary().toString());

        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // The adapter is not indexed by key, so rows are scanned and compared by identity with the
        // preference found above; if none matches, the loop runs past the adapter's last item.
        while (adapter.getItem(position) != autoTransfer) {
            position++;
        }
        // A fresh row view is built (null convertView) so the click goes through the list's normal
        // item-click path to the preference.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        // The started intent is only recorded and nothing is launched, which is why the sub screen
        // is built from it below.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(SAVoiceRecorderSubSettingActivity.class.getName(), opened.getComponent().getClassName());

        SAVoiceRecorderSubSettingActivity sub = Robolectric.buildActivity(SAVoiceRecorderSubSettingActivity.class, opened)
                .setup().get();
        RadioButton always = sub.findViewById(R.id.radio_btn1);
        RadioButton whenCharging = sub.findViewById(R.id.radio_btn2);
        // radio_btn2 stands for the charging-only mode stored above, and radio_btn1 for always.
        assertTrue(whenCharging.isChecked());
        assertFalse(always.isChecked());
        assertEquals(sub.getString(R.string.sap_signature_on),
                ((TextView) sub.findViewById(R.id.TextView_switch)).getText().toString());

        // The click goes to the row layout that wraps the first radio, not to the radio itself.
        sub.findViewById(R.id.Linear_radio_btn1).performClick();
        // Runs work posted to the main looper, so the new mode is stored before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(always.isChecked());
        // The default -1 tells a missing key apart from any stored mode.
        assertEquals(SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS,
                SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, -1));
    }
}
