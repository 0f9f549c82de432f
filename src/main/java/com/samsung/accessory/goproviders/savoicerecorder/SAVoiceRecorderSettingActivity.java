/*
 * Hosts SAVoiceRecorderSettingFragment and guards it with the READ_EXTERNAL_STORAGE permission. On
 * creation it finishes the tasks of every activity tracked by GoProviderApplication, such as the
 * policy screens. Each resume asks for the permission again unless the settings dialog is showing.
 * The answer in onRequestPermissionsResult either closes the screen or opens that dialog. Opening
 * and finishing both use fade animations, and destruction sends the kill broadcast.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;

public class SAVoiceRecorderSettingActivity extends Activity {
    private static final String TAG = SAVoiceRecorderSettingActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // Called in onCreate so that the fade replaces the default entry animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        LayoutInflater inflater = LayoutInflater.from(this);
       
        SAVoiceRecorderVRUtils.brandGlowEffect(this, Color.argb(255, 255, 238, 194));

        // Inflated with no parent before super.onCreate, then set as the content view afterwards.
        final View view = inflater.inflate(R.layout.activity_voice_recorder_setting, null);

        // finish the tasks of all tracked activities, if any
        ArrayList<Activity> activitylist = GoProviderApplication.getActivityList();
        // An exception from one activity is swallowed, so the remaining ones are still finished.
        if (activitylist != null) {
            int nSize = activitylist.size();
            if (nSize > 0) {
                for (int i = 0; i < nSize; i++) {
                    try {
                        activitylist.get(i).finishAffinity();
                    } catch (Exception e) {
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(view);

        // Added only on a fresh start. After recreation the FragmentManager restores the fragment,
        // so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = new SAVoiceRecorderSettingFragment();
            ft.replace(R.id.setting_view_fragment, f, null);
            ft.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish lets every close path, including back, use the fade.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onDestroy() {
        
        // SAVoiceRecorderSAPServiceDataBroadcastReceiver forwards this action to the provider
        // agent.
        Intent sendIntent = new Intent("android.intent.action.KILL_PROCCESS_ACTION");
        BroadcastHelper.sendBroadcast(this, sendIntent);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        // Not asked again while the settings dialog shows: a refused request pauses and resumes
        // this screen, which would ask and show the dialog once more.
        if (getFragmentManager().findFragmentByTag("FRAGMENT_DIALOG") == null && !checkStoragePermission(this)) {
            Log.d(TAG, "Storage permission is not granted!!");
        }

        super.onResume();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");

        switch (requestCode) {
            // 1 is the request code used by checkStoragePermission.
            case 1:
                // An empty result, from an interrupted request, ends in finish. A denial where no
                // rationale should be shown, which is how "don't ask again" reports, opens the
                // dialog. A plain denial finishes the screen.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        runApplicationSettings();
                    } else {
                        Log.d(TAG, "Storage permission is not granted - finish activity");
                        finish();
                    }
                }
                break;
        }
    }
    
    /**
     * The "FRAGMENT_DIALOG" tag is the one onResume looks for before asking again.
     */
    private void runApplicationSettings() {
        Log.d(TAG, "runApplicationSettings");
        DialogFragment permissionDialg =
                SAVoiceRecorderPermissionDialogFragment.setArguments(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionDialg.show(getFragmentManager(), "FRAGMENT_DIALOG");
    }
    
    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request with
     * code 1 and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, "Request Storage Permissions");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                            , 1);
        } else {
            return true;
        }
        return false;
    }
}
