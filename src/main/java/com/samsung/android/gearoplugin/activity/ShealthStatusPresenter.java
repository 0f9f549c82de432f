package com.samsung.android.gearoplugin.activity;

import android.content.Context;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;

/**
 * Tells the health card the state of the health app on the phone each time it starts.
 */
public class ShealthStatusPresenter implements ShealthStatus.Presenter {
    private final ShealthStatus.View mView;
    private final Context mContext;

    public ShealthStatusPresenter(ShealthStatus.View view, Context context) {
        mView = view;
        mContext = context;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.updateShealthCardUI(FunctionUtil.getShealthPackageStatus(mContext));
    }
}
