package com.samsung.android.gearoplugin.activity;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

/**
 * Contract of the health card: the presenter reads whether the health app is installed and the
 * card shows it.
 */
public interface ShealthStatus {
    interface View extends BaseView<Presenter> {
        void updateShealthCardUI(FunctionUtil.ShealthPackageStatus status);
    }

    interface Presenter extends BasePresenter {
    }
}
