/*
 * Hosts the download confirmation screen: on creation it records itself in a static field, builds
 * its presenter over the shared model singleton, and lets the inherited screen setup run before
 * the presenter fills it. The static field lets xuiFinish close the screen from code that holds no
 * reference to it, and onDestroy clears that field again.
 */
package com.welveza.ui.downloadconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewStub;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsActivity;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIDownloadConfirmActivity extends XUIFullscreenWithBottomButtonsActivity implements XUIDownloadConfirmContract.View {
    /**
     * Most recently created instance; it is null once the screen is finished through xuiFinish or
     * destroyed.
     */
    private static XUIDownloadConfirmActivity downloadConfirmActivity = null;
    private XUIDownloadConfirmContract.Presenter presenter;

    @Override
    public XUIDownloadConfirmContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.I("");
        downloadConfirmActivity = this;

        // The presenter exists before super.onCreate, and presenter.onCreate runs after it,
        // because it writes into views that the base onCreate looks up.
        presenter = new XUIDownloadConfirmPresenter(this, XUIDownloadConfirmModel.getInstance());
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    public static void xuiFinish() {
        Log.I("");

        try {
            if (downloadConfirmActivity != null) {
                downloadConfirmActivity.finish();
                downloadConfirmActivity = null;
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_body_wifi_settings);
        viewStub.inflate();
    }

    @Override
    protected void onDestroy() {
        Log.D("");
        super.onDestroy();
        downloadConfirmActivity = null;
    }
}
