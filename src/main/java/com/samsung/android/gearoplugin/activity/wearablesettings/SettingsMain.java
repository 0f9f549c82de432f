/*
 * Hosts the clock customization screen, whose layout holds a child ClockDetailSettingFragment.
 * Action-bar close, activity results and device disconnects are routed to that child when it is
 * present. The fragment also gates camera use behind a permission check. runAfterCheckPermission
 * stores a PermissionInterface callback, then calls it at once, shows a rationale dialog or
 * requests the permission. The outcome arrives through onRequestPermissionsResult or is rechecked
 * in onResume. A photo path and URI saved through setPhotoUri are handed to the child when a
 * camera result arrives.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.clocks.ClockBaseFragment;
import com.samsung.android.gearoplugin.activity.clocks.ClockDetailSettingFragment;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.PermissionHelper;
import com.samsung.android.gearoplugin.util.PermissionInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;

import java.util.ArrayList;

public class SettingsMain extends ClockBaseFragment implements IBackPressListener {
    private static String TAG = SettingsMain.class.getSimpleName();
    /**
     * Callback from the latest runAfterCheckPermission call, reused later by
     * onRequestPermissionsResult and onResume.
     */
    public PermissionInterface mPermissionInterface = null;
    /**
     * True only while a permission request or rationale dialog started by runAfterCheckPermission
     * is pending; a permission result and every onResume clear it.
     */
    private boolean bCameraPermissionRequested = false;
    /**
     * Set together with mPhotoUri by setPhotoUri, and read only when forwarding a camera request
     * result.
     */
    private String mPhotoPath;
    private Uri mPhotoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.fragment_settings_main_clock, container, false);
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.customize_radio_button);

        mActionBarHelper.setActionBarListener(new ActionBarHelper.ActionBarListener() {
            @Override
            public void closeScreen() {
                // The child decides whether its back handling fully leaves the screen; only then
                // is the activity finished, and the isFinishing check avoids finishing it twice.
                Log.i(TAG, "closeScreen()");
                Fragment clockDetailFragment = getChildFragmentManager().findFragmentById(R.id.clock_detail_setting_fragment);
                if (clockDetailFragment instanceof ClockDetailSettingFragment) {
                    boolean isFullyExit = ((ClockDetailSettingFragment) clockDetailFragment).onBackPressed();
                    if(isFullyExit) {
                        if(!getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        // On phones the screen is marked as second depth before super.onStart() runs.
        if (!Utilities.isTablet()) {
            setSecondDepth(true);
        }
        super.onStart();
        // Runs after the base start so that any buttons left on the action bar are removed.
        mActionBarHelper.removeAllActionBarButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);

        // to forward the result
        Fragment clockDetailFragment = getChildFragmentManager().findFragmentById(R.id.clock_detail_setting_fragment);
        if (clockDetailFragment instanceof ClockDetailSettingFragment){
            if (requestCode == ClockDetailSettingFragment.REQUEST_CODE_CAMERA) {
                ClockDetailSettingFragment.setCameraPhotoUri(mPhotoPath, mPhotoUri);
            }
            clockDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cancels the child's pending edit and clears the static edit history; nothing happens if the
     * child is absent.
     */
    public void onDeviceDisconnected() {
        Fragment clockDetailFragment = getChildFragmentManager().findFragmentById(R.id.clock_detail_setting_fragment);
        if (clockDetailFragment instanceof ClockDetailSettingFragment){
            ((ClockDetailSettingFragment) clockDetailFragment).doCancel();
            ClockDetailSettingFragment.clearEditHistory();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");

        if (bCameraPermissionRequested) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                // the camera permission may have been granted while this screen was not shown
                mPermissionInterface.permissionGranted();
            }
        }
        // Cleared in every case, so a permission that is still missing gives no callback here and
        // later resumes skip the check.
        bCameraPermissionRequested = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG,  "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is handled like back; the base handler still runs afterwards and
                // its result is returned.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setPhotoUri(String path, Uri uri) {
        mPhotoUri = uri;
        mPhotoPath = path;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Handles only the request code that runAfterCheckPermission passes to
            // requestPermissions. An empty grantResults is treated as a denial, and a missing
            // callback is only logged.
            case 131: {
                bCameraPermissionRequested = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d( TAG, "Camera permission is granted.");
                    if(mPermissionInterface != null) {
                        mPermissionInterface.permissionGranted();
                    } else {
                        Log.e(TAG, "mPermissionInterface is null");
                    }
                }
                else {
                    Log.d( TAG, "Camera permission is denied.");
                    if(mPermissionInterface != null) {
                        mPermissionInterface.permissionDenied();
                    } else {
                        Log.e(TAG, "mPermissionInterface is null");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the callback before checking, so later result paths can reach it. If the permission
     * is already held, permissionGranted runs immediately and the pending flag stays unchanged.
     */
    public void runAfterCheckPermission(PermissionInterface mInterface) {
        Log.d(TAG, "runAfterCheckPermission()");
        mPermissionInterface = mInterface;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "runAfterCheckPermission() - need to request permission");
            bCameraPermissionRequested = true;

            // Android reports true here after an earlier denial, so the user gets an explanation
            // dialog instead of the bare system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                showCameraPermissionPopup(mInterface);
            } else {
                Log.d(TAG, "runAfterCheckPermission() - request permission first");
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                131);
            }
        }
        else {
            Log.d(TAG, "runAfterCheckPermission() - permission is already granted");
            mInterface.permissionGranted();
        }
    }

    private void showCameraPermissionPopup(PermissionInterface mInterface) {
        Log.d(TAG, "showCameraPermissionPopup()");
        // Builds a one-entry permission list for PermissionHelper, which receives the same
        // callback given to runAfterCheckPermission.
        ArrayList<String> permList = new ArrayList<>();
        permList.add(Manifest.permission.CAMERA);
        PermissionHelper permissionHelper = new PermissionHelper(mInterface, getContext());
        permissionHelper.showPermissionDialogBox(permList);
    }
}
