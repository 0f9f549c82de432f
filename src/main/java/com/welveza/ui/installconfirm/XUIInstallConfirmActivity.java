/*
 * Hosts the install-confirmation screen: it builds a presenter over the shared model singleton,
 * inflates a cautions body into the parent's view stub, and shows the caution text the presenter
 * supplies. A static reference to the live instance lets other code close the screen through
 * xuiFinish, and onDestroy clears that reference only when it still points at this instance.
 */
package com.welveza.ui.installconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewStub;
import android.widget.TextView;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsActivity;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIInstallConfirmActivity extends XUIFullscreenWithBottomButtonsActivity implements XUIInstallConfirmContract.View {

    private XUIInstallConfirmContract.Presenter presenter;
    /**
     * Static handle to the most recently created instance, so xuiFinish can close it without being
     * given a reference; it is reset to null when that instance is finished through xuiFinish or
     * destroyed.
     */
    private static XUIInstallConfirmActivity installConfirmActivity = null;
    private TextView tvCautionsDescription = null;

    @Override
    public XUIInstallConfirmContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.I("");

        installConfirmActivity = XUIInstallConfirmActivity.this;

        // The presenter is built before super.onCreate, so getPresenter already returns it during
        // the parent's setup, while presenter.onCreate runs only after that setup has finished.
        presenter = new XUIInstallConfirmPresenter(this, XUIInstallConfirmModel.getInstance());

        super.onCreate(savedInstanceState);

        presenter.onCreate();
    }

    public static void xuiFinish() {
        Log.I("");

        try {
            if (installConfirmActivity != null) {
                installConfirmActivity.finish();
                installConfirmActivity = null;
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_body_cautions);
        viewStub.inflate();

        // Looked up after inflate, because the id exists only once the body layout is in the
        // hierarchy; xuiSetCautionsDescriptionText depends on this field being set.
        tvCautionsDescription = (TextView) findViewById(R.id.activity_body_caution_tv_description);
    }

    @Override
    public void xuiSetCautionsDescriptionText(String cautionsDescriptionText) {
        tvCautionsDescription.setText(insertBulletIfNeeded(cautionsDescriptionText));
    }

    @Override
    protected void onDestroy() {
        Log.D("");

        super.onDestroy();

        // A newer instance may already have replaced the static reference, and clearing it
        // unconditionally would let an old screen's destruction drop the handle to the visible
        // one.
        if (installConfirmActivity == this) {
            installConfirmActivity = null;
        }
    }
}
