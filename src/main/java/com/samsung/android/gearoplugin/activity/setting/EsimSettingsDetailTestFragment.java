/*
 * Shows a title and a block of text passed in through the hosting activity's launch intent.
 * onCreateView inflates the layout, reads both strings from the intent extras under keys defined
 * by EsimSettingsTestFragment, and puts the text into tv_details. customizeActionBar puts the
 * stored title on the action bar.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class EsimSettingsDetailTestFragment extends BaseFragment {

    private static final String TAG = EsimSettingsDetailTestFragment.class.getSimpleName();

    private View mRootView;
    private String mTitle;
    private String mDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.esim_settings_detail_test, container, false);

        // Reads the activity's intent, not fragment arguments, so the extras must be on the intent
        // that started the activity.
        final Intent mIntent = getActivity().getIntent();
        final Bundle mExtras = mIntent.getExtras();

        Log.d(TAG, "getActivity().getIntent() : " + mIntent);
        // A missing key falls back to "", so an empty string is shown instead of null.
        mTitle = mExtras.getString(EsimSettingsTestFragment.TITLE_NAME, "");
        mDetails = mExtras.getString(EsimSettingsTestFragment.DATA, "");
        ((TextView)mRootView.findViewById(R.id.tv_details)).setText(mDetails);

        return mRootView;
    }

    @Override
    protected void customizeActionBar() {
        // When BaseFragment has no helper, the action bar is left untouched.
        if (mActionBarHelper == null) {
            android.util.Log.d(TAG, "customizeActionBar::mActionBarHelper is null.. return!!!");
            return;
        }
        // Buttons are removed first, so the bar ends up showing only mTitle.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(mTitle);
    }
}
