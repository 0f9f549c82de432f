/*
 * Base presenter for a fullscreen screen with a left and a right bottom button, where subclasses
 * supply the view, the model and each button's action. initializeBottomUI enables the buttons in
 * the model and shows their titles. Each click goes through doButtonAction, which first disables
 * both buttons in model and view and cancels all notifications, then runs the chosen action.
 * Clicks that arrive while the model reports the buttons disabled are logged and dropped.
 */
package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import android.support.annotation.Nullable;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenPresenter;
import com.welveza.ui.notification.XUINotificationManager;
import com.sec.android.fotaprovider.common.Log;

public abstract class XUIFullscreenWithBottomButtonsPresenter extends XUIBaseFullscreenPresenter implements XUIFullscreenWithBottomButtonsContract.Presenter {

    protected enum BottomButtons {Left, Right}

    @Nullable
    @Override
    protected abstract XUIFullscreenWithBottomButtonsContract.View getView();

    @Nullable
    @Override
    protected abstract XUIFullscreenWithBottomButtonsModel getModel();

    @Override
    protected void initializeBottomUI() {
        if (getView() == null || getModel() == null) {
            return;
        }
        getModel().enableBottomButtons();
        getView().xuiSetBottomButtonsText(getModel().getLeftBottomButtonTitleText(), getModel().getRightBottomButtonTitleText());
    }

    @Override
    public void initializeListenersAfterCreatedUI() {
        if (getView() != null) {
            getView().xuiSetBottomButtonsClickListeners();
        }
    }

    @Override
    public void doButtonAction(BottomButtons button) {
        // Returns early on a repeated click, so an action runs at most once per enable.
        if (!doCommonButtonBehaviorIfAvailable()) {
            return;
        }
        switch (button) {
            case Left:
                doLeftButtonAction();
                break;
            case Right:
                doRightButtonAction();
                break;
            default:
                Log.E("wrong button input");
                break;
        }
    }

    protected abstract void doLeftButtonAction();

    protected abstract void doRightButtonAction();

    private boolean doCommonButtonBehaviorIfAvailable() {
        // A null model still lets the click through, but then nothing gets disabled, so repeats
        // are not blocked.
        if (getModel() == null || getModel().isEnabledBottomButtons()) {
            disableButtonAfterClicked();
            XUINotificationManager.getInstance().xuiNotificationCancelAll();
            return true;
        }

        Log.I("already clicked and disabled buttons, not allowed duplication");
        return false;
    }

    private void disableButtonAfterClicked() {
        if (getView() == null || getModel() == null) {
            return;
        }

        // Clearing the model flag is what makes the check above reject the next click.
        getModel().disableBottomButtons();
        getView().xuiDisableButtons();
    }
}
