package com.samsung.android.gearoplugin.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardAccessibilityFragment;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardAutoBackupSettingFragment;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardAutoCallforwardingFragment;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardCompleteActivity;
import com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardMoveGearContactsFragment;
import com.samsung.android.gearoplugin.util.Log;

/**
 * Host of the first-setup steps: each step fragment asks for the next one by its step code
 * (updateFragment) or ends the setup (launchCompleteActivity). The companion host app opens it during
 * the first setup with the watch's address; it starts with the accessibility step.
 */
public class HMLaunchActivity extends FragmentActivity {
    private static final String TAG = HMLaunchActivity.class.getSimpleName();
    public static final int STEP_AUTO_BACKUP = 2005;
    public static final int STEP_MOVE_CONTACTS = 2006;
    /** Asked for when the phone does not exempt the accessory service from battery optimisation. */
    public static final int STEP_BATTERY_OPTIMIZATION = 2007;
    public static final int STEP_AUTO_CALL_FORWARDING = 2008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_layout);
        // The first step; the steps chain on through updateFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.general_layout, new SetupWizardAccessibilityFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void updateFragment(int step, Bundle args) {
        Log.d(TAG, "updateFragment(" + step + ")");
        Fragment fragment;
        switch (step) {
            case STEP_AUTO_BACKUP:
                fragment = new SetupWizardAutoBackupSettingFragment();
                break;
            case STEP_MOVE_CONTACTS:
                fragment = new SetupWizardMoveGearContactsFragment();
                break;
            case STEP_AUTO_CALL_FORWARDING:
                fragment = new SetupWizardAutoCallforwardingFragment();
                break;
            case STEP_BATTERY_OPTIMIZATION:
                // The system asks the user to exempt the accessory service; the setup ends when it returns.
                startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        .setData(Uri.parse("package:com.samsung.accessory")), STEP_BATTERY_OPTIMIZATION);
                return;
            default:
                // Steps this host does not hold (number sync, 2009) end the setup.
                launchCompleteActivity();
                return;
        }
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.general_layout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STEP_BATTERY_OPTIMIZATION) {
            launchCompleteActivity();
        }
    }

    public void launchCompleteActivity() {
        // The complete page opens the main screen for this watch, as the host app names it.
        String deviceId = getIntent().hasExtra("device_address") ? getIntent().getStringExtra("device_address")
                : getIntent().getStringExtra("deviceid");
        startActivity(new Intent(this, SetupWizardCompleteActivity.class).putExtra("deviceid", deviceId));
        finish();
    }
}
