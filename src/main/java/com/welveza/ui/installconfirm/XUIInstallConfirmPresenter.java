/*
 * Connects the install-confirmation view to the shared model: on creation it sets up install state
 * and, when installation is forced, removes the postpone button and starts the countdown. The left
 * button postpones by one day while fewer than three postpones are counted and cancels otherwise,
 * the right button installs at once, and the Up button or Back key postpone like Later but log
 * their own action. onDestroy re-enables the bottom buttons and stops any running countdown.
 */
package com.welveza.ui.installconfirm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsPresenter;
import com.sec.android.fotaprovider.actionlogging.ActionLogging;
import com.sec.android.fotaprovider.common.Log;

public class XUIInstallConfirmPresenter extends XUIFullscreenWithBottomButtonsPresenter implements XUIInstallConfirmContract.Presenter {

    private XUIInstallConfirmContract.View view;
    private XUIInstallConfirmModel model;

    XUIInstallConfirmPresenter(@NonNull XUIInstallConfirmContract.View view, @NonNull XUIInstallConfirmModel model) {
        this.view = view;
        this.model = model;
    }

    @Nullable
    @Override
    protected XUIInstallConfirmContract.View getView() {
        return view;
    }

    @Nullable
    @Override
    protected XUIInstallConfirmModel getModel() {
        return model;
    }

    @Override
    public void onCreate() {
        Log.I("");

        super.onCreate();

        // Runs after super.onCreate and before applyForceInstallIfNeeded, so any pending postpone
        // alarm is stopped before a countdown can start.
        model.initializeInstall();

        applyForceInstallIfNeeded();
    }

    @Override
    protected void initializeBodyUI() {
        view.xuiSetCautionsDescriptionText(model.getCautionsDescriptionText());
    }

    private void applyForceInstallIfNeeded() {
        if(model.isForceInstall()) {
            view.xuiRemoveBtLeft(); // force인 경우 Postpone Button 제거해야 함
            // The view is passed so the countdown can update the head text and finish the screen
            // at zero.
            model.startForceInstallCount(view);
        }
    }

    @Override
    protected void doLeftButtonAction() {
        if(model.isAvailablePostponeCount()) {
            postponeByLaterButton();
        } else {
            cancelInstallation();
        }
        // Both branches close the screen here; the right button closes it inside installNow
        // instead.
        view.finish();
    }

    @Override
    protected void doRightButtonAction() {
        installNow();
    }

    private void postponeByLaterButton() {
        Log.I("");

        ActionLogging.loggingInstallLaterButton();

        model.postponeByMode(1);
    }

    private void postponeByUpButtonOrBackKey() {
        Log.I("");

        ActionLogging.loggingInstallUpButton();

        model.postponeByMode(1);
    }

    private void cancelInstallation() {
        Log.I("");

        model.cancel();
    }

    private void installNow() {
        Log.I("");

        ActionLogging.loggingInstallNowButton();

        model.startInstall();

        view.finish();
    }

    @Override
    public boolean onOptionItemSelected(int key) {
        super.onOptionItemSelected(key);

        boolean isProcessed = false;

        switch (key) {
            case android.R.id.home:
                // With no model nothing is postponed and the item is reported as not handled.
                if(getModel() != null) {
                    postponeByUpButtonOrBackKey();
                    isProcessed = true;
                }
                break;
            default:
                break;
        }

        return isProcessed;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean isProcessed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(getModel() != null) {
                    postponeByUpButtonOrBackKey();
                    // The postponement is recorded before the view handles Back itself.
                    view.xuiOnBackPressed();

                    isProcessed = true;
                }
                break;
            default:
                break;
        }

        return isProcessed;
    }

    @Override
    public void onDestroy() {
        Log.D("");

        // The model is a singleton that outlives this screen, so its countdown is stopped here
        // rather than left ticking against a destroyed view.
        model.enableBottomButtons();

        model.stopForceInstallCount();
    }
}
