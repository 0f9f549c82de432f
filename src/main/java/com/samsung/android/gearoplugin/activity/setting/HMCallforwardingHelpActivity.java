/*
 * Shows the call-forwarding help screen. It inflates the help layout and puts one of two messages
 * under the image, chosen by whether the currently selected device supports automatic call
 * forwarding.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMCallforwardingHelpActivity extends BaseFragment {

    private static final String TAG = HMCallforwardingHelpActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // Support is checked for the device ID currently stored for the context. The result only
        // picks which string resource is shown.
        boolean mSupportAuto = CallforwardingUtil.isSupportAutoCallForward(HostManagerUtils.getCurrentDeviceID(getContext()));
        Log.d(TAG, "mSupportAuto : " + mSupportAuto);
        View v = inflater.inflate(R.layout.activity_setting_callforwarding_help, container, false);
        TextView mImageDesc = (TextView) v.findViewById(R.id.image_desc);
        // Both branches append a trailing newline, so the layout keeps the same spacing whichever
        // message is chosen.
        if (mSupportAuto) {
            mImageDesc.setText(getResources().getString(R.string.enable_auto_call_forwarding_msg1) + "\n");
        } else {
            mImageDesc.setText(getResources().getString(R.string.manual_call_forwarding_popup_desc) + "\n");
        }
        return v;
    }

    /**
     * Only the title is set here. Other action bar behaviour is left to the base fragment.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(getResources().getString(R.string.menu_help));
    }

}
