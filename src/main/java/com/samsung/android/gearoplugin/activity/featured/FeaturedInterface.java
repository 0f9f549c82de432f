package com.samsung.android.gearoplugin.activity.featured;

import android.graphics.Bitmap;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

import java.util.ArrayList;

/**
 * Contract between the featured watch face / app cards and their presenter: the presenter loads
 * the featured items from the store and their images, the card shows them or an error.
 */
public interface FeaturedInterface {
    interface View extends BaseView {
        void setAdapter(ArrayList info);

        void setViewDownloadCase();

        void setViewErrorCase(int errorType);

        void clear();
    }

    interface Presenter extends BasePresenter {
        void retry();

        void onDestroy();

        void downloadImage(int type, String productId, String productURL, ImageListener listener);
    }

    interface ImageListener {
        void onFinished(Bitmap bitmap, String url);
    }
}
