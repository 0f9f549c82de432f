package com.samsung.android.uhm.framework.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the plugin's screens. Hosted by a GeneralActivity, it shares that activity's action bar
 * (mActionBarHelper) and lets the subclass set it up in customizeActionBar each time it starts.
 * setSecondDepth and setExtra carry what HMSecondFragmentActivity was opened with.
 */
public class BaseFragment extends Fragment {
    protected ActionBarHelper mActionBarHelper;
    private boolean mSecondDepth = false;
    private String mExtra;

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity instanceof GeneralActivity) {
            mActionBarHelper = ((GeneralActivity) activity).getActionBarHelper();
        }
        if (mActionBarHelper != null) {
            customizeActionBar();
        }
    }

    protected void customizeActionBar() {
    }

    /** Sets the talkback text of the action bar's button; a screen with such a button describes it. */
    protected void setTalkbackToActionBarBtn(String talkback) {
    }

    /** The up button of the action bar: leaves the screen. */
    public void closeScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setSecondDepth(boolean secondDepth) {
        mSecondDepth = secondDepth;
    }

    public boolean isSecondDepth() {
        return mSecondDepth;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
