/*
 * Shows a progress page for either the package download or the copy to the watch. onCreate reads
 * the mode from the intent, builds the matching presenter on the shared progress model, and only
 * then lets the base class create the page. A static reference to the live page lets xuiFinish
 * close it from elsewhere, and onDestroy clears that reference.
 */
package com.welveza.ui.progress;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenActivity;

/**
 * Shows the progress of the package download (mode 1, the default) or of the copy to the watch
 * (extra "progress_mode" 2).
 */
public class XUIProgressActivity extends XUIBaseFullscreenActivity implements XUIProgressContract.View {
    public static final String EXTRA_PROGRESS_MODE = "progress_mode";

    /**
     * At most one page is tracked; a newer page overwrites the reference to an older one.
     */
    private static XUIProgressActivity progressActivity = null;

    private XUIProgressContract.Presenter presenter;
    private TextView tvCautionsDescription = null;
    private ProgressBar progressBar = null;
    private TextView tvPercentage = null;
    private TextView tvSize = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");
        progressActivity = this;
        // Any value other than 2, or a missing extra, means the download.
        if (getIntent().getIntExtra(EXTRA_PROGRESS_MODE, 1) == 2) {
            // The copy presenter gets the model as it is; only the download branch sets the
            // model's mode here.
            presenter = new XUICopyProgressPresenter(this, XUIProgressModel.getInstance());
        } else {
            XUIProgressModel.getInstance().setProgressMode(1);
            presenter = new XUIProgressPresenter(this, XUIProgressModel.getInstance()) {
            };
        }
        // The presenter already exists when super.onCreate runs, and presenter.onCreate is called
        // only after the page has been created.
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    public static void xuiFinish() {
        Log.I("");
        if (progressActivity != null) {
            progressActivity.finish();
            // The reference is cleared here as well as in onDestroy, so a second call finds
            // nothing to finish.
            progressActivity = null;
        }
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_body_cautions);
        viewStub.inflate();
        tvCautionsDescription = (TextView) findViewById(R.id.activity_body_caution_tv_description);
    }

    @Override
    protected void xuiGenerateBottomLayout(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_bottom_progress);
        viewStub.inflate();
        progressBar = (ProgressBar) findViewById(R.id.activity_bottom_progressbar_horizontal_progress);
        tvPercentage = (TextView) findViewById(R.id.activity_bottom_tv_progress_percentage_for_progress);
        tvSize = (TextView) findViewById(R.id.activity_bottom_tv_progress_size_for_progress);
    }

    @Override
    public void xuiSetCautionsDescriptionText(String text) {
        tvCautionsDescription.setText(insertBulletIfNeeded(text));
    }

    @Override
    public void xuiSetProgressbar(int progressLevel) {
        progressBar.setProgress(progressLevel);
    }

    @Override
    public void xuiSetIndeterminateProgressbar(boolean isInfinite) {
        progressBar.setIndeterminate(isInfinite);
    }

    @Override
    public void xuiSetPercentageTextForProgress(String percentage) {
        tvPercentage.setText(percentage);
    }

    @Override
    public void xuiSetSizeTextForProgress(String size) {
        tvSize.setText(size);
    }

    @Override
    protected XUIProgressContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressActivity = null;
    }
}
