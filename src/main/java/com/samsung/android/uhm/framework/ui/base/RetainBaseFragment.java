package com.samsung.android.uhm.framework.ui.base;

import android.os.Bundle;

/**
 * A BaseFragment kept across configuration changes (its instance and fields survive a rotation).
 */
public class RetainBaseFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
