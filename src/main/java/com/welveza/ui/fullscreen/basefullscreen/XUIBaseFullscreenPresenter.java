/*
 * Common presenter for the full-screen screens. onCreate clears all notifications and sets UI mode
 * 1, then pulls each text from getModel and pushes it into getView section by section, top to
 * bottom, and finally installs listeners. Subclasses supply the view, model, body and bottom
 * setup, listener setup and teardown. Back and home input are turned into closing the screen.
 */
package com.welveza.ui.fullscreen.basefullscreen;

import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.welveza.ui.XUIAdapter;
import com.welveza.ui.notification.XUINotificationManager;
import com.sec.android.fotaprovider.common.Log;

public abstract class XUIBaseFullscreenPresenter implements XUIBaseFullscreenContract.Presenter {

    @Override
    public void onCreate() {
        Log.I("");

        // Every notification is cancelled first, so a subclass posting its own indicator must do
        // so after this method returns.
        XUINotificationManager.getInstance().xuiNotificationCancelAll();

        // Set XUI Mode
        XUIAdapter.xuiAdpSetUiMode(1);

        // Initialize UIs
        initializeUI();

        // Initialize Listeners
        initializeListenersAfterCreatedUI();
    }

    ///////////////////////////////////////////
    // for initializing UIs

    private void initializeUI() {
        // The order follows the layout; body and bottom come from subclasses, after the base
        // sections.
        initializeActionBarUI();
        initializeHeadUI();
        initializeVersionAndSizeUI();
        initializeDescriptionUI();
        initializeBodyUI();
        initializeBottomUI();
    }

    private void initializeActionBarUI() {
        // Each section is skipped silently when either getView or getModel returns null.
        if (getView() != null && getModel() != null) {
            getView().xuiSetActionBarTitleText(getModel().getActionBarTitleText());
        }
    }

    private void initializeHeadUI() {
        if (getView() != null && getModel() != null) {
            getView().xuiSetHeadText(getModel().getHeadText());
            getView().xuiSetHeadTextColor(getModel().getHeadTextColor());
        }
    }

    private void initializeVersionAndSizeUI() {
        if (getView() != null && getModel() != null) {
            getView().xuiSetFirmwareVersion(getModel().getFirmwareVersion());
            getView().xuiSetFirmwareSize(getModel().getFirmwareSize());
        }
    }

    private void initializeDescriptionUI() {
        if (getView() != null && getModel() != null) {
            getView().xuiSetDescriptionText(getModel().getDescriptionText());
        }
    }

    protected abstract void initializeBodyUI();

    protected abstract void initializeBottomUI();

    ///////////////////////////////////////////
    // Callback Methods for Input Event

    @Override
    public boolean onOptionItemSelected(int itemId) {
        boolean isHandled = false;

        switch (itemId) {
            case android.R.id.home:
                if (getView() != null) {
                    // Home is mapped to the activity's normal back behaviour rather than finishing
                    // directly.
                    getView().xuiOnBackPressed();
                    isHandled = true;
                }
                break;

            default:
                break;
        }

        return isHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean isHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getView() != null) {
                    // Back finishes the screen directly; with no view the key is reported
                    // unhandled.
                    getView().finish();
                    isHandled = true;
                }
                break;

            default:
                break;
        }

        return isHandled;
    }

    /**
     * Redeclared abstract so that every subclass must supply its own teardown.
     */
    @Override
    public abstract void onDestroy();

    ///////////////////////////////////////////
    // Abstract Methods

    @Nullable
    protected abstract XUIBaseFullscreenContract.View getView();

    @Nullable
    protected abstract XUIBaseFullscreenModel getModel();
}
