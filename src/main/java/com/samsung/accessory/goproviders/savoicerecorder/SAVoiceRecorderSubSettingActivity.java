/*
 * Opens the voice memo auto transfer sub settings by placing SAVoiceRecorderSubSettingFragment in
 * the setting_view_fragment container, with a fade both when the screen opens and when it closes.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.samsung.accessory.goproviders.R;

/** The auto transfer sub settings screen of voice memo: hosts SAVoiceRecorderSubSettingFragment. */
public class SAVoiceRecorderSubSettingActivity extends Activity {
    private static final String TAG = SAVoiceRecorderSubSettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // Sets the fade for the transition into this activity before the window is set up.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder_setting);
        // On recreation the FragmentManager restores the fragment itself; adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = new SAVoiceRecorderSubSettingFragment();
            ft.replace(R.id.setting_view_fragment, f, null);
            ft.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition after super.finish() applies the fade to the closing
        // transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
