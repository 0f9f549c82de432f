/*
 * Shows the find-my-wearable security menu and sends each of its three rows to its own
 * second-level fragment: remote lock, watch reset or reactivation lock. Listeners are bound in
 * onStart. Each tap logs an event under screen id 302 and then navigates, and destroying the
 * screen logs an up-button event.
 */
package com.samsung.android.gearoplugin.activity.findwearable;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSecurityActivity extends BaseFragment implements View.OnClickListener {
    private static String TAG = HMSecurityActivity.class.getSimpleName();

    private Activity mContext = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fmg_security, container, false /* attachToRoot */);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Keeps the first host activity seen, so later starts do not replace it.
        if (mContext == null) {
            mContext = getActivity();
        }
        // The rows are found in the activity's view tree, so the layout must be attached by
        // onStart.
        RelativeLayout remote_lock = (RelativeLayout)getActivity().findViewById(R.id.remote_lock);
        remote_lock.setOnClickListener(this);

        RelativeLayout reset_gear = (RelativeLayout)getActivity().findViewById(R.id.reset_gear);
        reset_gear.setOnClickListener(this);

        RelativeLayout reactivation_lock = (RelativeLayout)getActivity().findViewById(R.id.reactivation_lock);
        reactivation_lock.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onClick(View v) {
        // Each row id logs its own event code before opening its fragment; clicks from any other
        // view are ignored.
        switch (v.getId()) {
            case R.id.remote_lock: {
                Log.d(TAG, "onClick remote lock");
                SALogUtil.insertSALog("302", 3013L, "Remote Lock");
                Navigator.startSecondLvlFragment(getActivity(), HMLockGearFromFMG.class);
                break;
            }
            case R.id.reset_gear: {
                Log.d(TAG, "onClick reset gear");
                SALogUtil.insertSALog("302", 3014L, "Reset Watch");
                Navigator.startSecondLvlFragment(getActivity(), HMResetGearFromFMG.class);
                break;
            }
            case R.id.reactivation_lock: {
                Log.d(TAG, "onClick reactivation lock");
                SALogUtil.insertSALog("302", 3015L, "Reactivation lock");
                Navigator.startSecondLvlFragment(getActivity(), HMReactivationLockActivity.class);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Logged before super.onDestroy(), under the same screen id as the row taps.
        SALogUtil.insertSALog("302", 1000L, "Up button");
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        // Clears inherited action bar buttons and sets only the security title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(getString(R.string.FMG_security_title));
    }
}
