/*
 * Connects the download confirmation buttons to the model. The left button (Later) cancels the
 * download and the right button (Download) starts it; each press is logged through ActionLogging
 * and then closes the view. The body UI needs no setup, and presses on the home item are logged as
 * well.
 */
package com.welveza.ui.downloadconfirm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsPresenter;
import com.sec.android.fotaprovider.actionlogging.ActionLogging;
import com.sec.android.fotaprovider.common.Log;

public class XUIDownloadConfirmPresenter extends XUIFullscreenWithBottomButtonsPresenter implements XUIDownloadConfirmContract.Presenter {
    private XUIDownloadConfirmContract.View view;
    private XUIDownloadConfirmModel model;

    XUIDownloadConfirmPresenter(@NonNull XUIDownloadConfirmContract.View view, @NonNull XUIDownloadConfirmModel model) {
        this.view = view;
        this.model = model;
    }

    @Nullable
    @Override
    protected XUIDownloadConfirmContract.View getView() {
        return view;
    }

    @Nullable
    @Override
    protected XUIDownloadConfirmModel getModel() {
        return model;
    }

    @Override
    public void onCreate() {
        Log.I("");
        super.onCreate();
        // Runs after the inherited setup, so the download notification is prepared once the screen
        // is built.
        model.initializeDownload();
    }

    @Override
    protected void initializeBodyUI() {
    }

    @Override
    protected void doLeftButtonAction() {
        cancelDownload();
    }

    @Override
    protected void doRightButtonAction() {
        download();
    }

    private void cancelDownload() {
        Log.I("");
        ActionLogging.loggingDownloadLaterButton();
        model.cancel();
        // The view closes only after the model has acted on the choice; download follows the same
        // order.
        view.finish();
    }

    private void download() {
        Log.I("");
        ActionLogging.loggingDownloadNowButton();
        model.startDownload();
        view.finish();
    }

    @Override
    public boolean onOptionItemSelected(int itemId) {
        // The inherited handling always runs and its result is ignored; this method returns true
        // only for home when a model is present, after logging the up press.
        super.onOptionItemSelected(itemId);

        boolean isHandled = false;

        switch (itemId) {
            case android.R.id.home:
                if (getModel() != null) {
                    ActionLogging.loggingDownloadUpButton();
                    isHandled = true;
                }
                break;

            default:
                break;
        }

        return isHandled;
    }

    @Override
    public void onDestroy() {
        Log.D("");
        // There is no super call; only the bottom buttons are re-enabled, on the model instance
        // the activity supplied, which outlives this screen.
        model.enableBottomButtons();
    }
}
