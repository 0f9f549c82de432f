package com.samsung.android.gearoplugin.activity.banner;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

/**
 * Contract between the banner card and its presenter: the presenter fetches the banners and tells
 * the card which images to show, or that the network or the banner is not available.
 */
public interface BannerInterface {
    interface View extends BaseView<Presenter> {
        void setImageFromDevice(int idx, String strIdx);

        void setAdapterWithoutSync();

        void setViewNetworkErrorCase();

        void setViewDisableCase();
    }

    interface Presenter extends BasePresenter {
        void copyBannerViewPref(int existBannerCount, int realBannerCount);

        void clearSharedPref();
    }
}
