/*
 * Shared base for progress presenters: it keeps the view and model passed at construction, fills
 * the caution text and resets the bar and texts when the UI is built, then registers a view
 * listener on the model so progress events reach the view. Back key presses go to the view, and
 * onDestroy unregisters that listener.
 */
package com.welveza.ui.progress;

import android.view.KeyEvent;

import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenPresenter;
import com.welveza.ui.progress.listener.XUIProgressListener;
import com.welveza.ui.progress.listener.XUIProgressViewListener;
import com.sec.android.fotaprovider.common.Log;

public abstract class XUIProgressPresenter extends XUIBaseFullscreenPresenter implements XUIProgressContract.Presenter {

    protected XUIProgressContract.View view;

    private XUIProgressModel model;

    private XUIProgressListener listener = null;

    XUIProgressPresenter(XUIProgressContract.View _view, XUIProgressModel _model) {
        view = _view;
        model = _model;
    }

    @Override
    protected XUIProgressContract.View getView() {
        return view;
    }

    @Override
    protected XUIProgressModel getModel() {
        return model;
    }

    @Override
    protected void initializeBodyUI() {
        view.xuiSetCautionsDescriptionText(getModel().getCautionsDescriptionText());
    }

    @Override
    protected void initializeBottomUI() {
        // A stored percent outside 0 to 99, such as 100 left from a finished run or -1, makes the
        // model reset its progress info first.
        if (getModel().getProgressPercent() >= 100 || getModel().getProgressPercent() < 0) {
            getModel().initializeProgressInfo();
        }
        // The bar and both texts start empty whatever the stored percent; later values come
        // through the listener registered after the UI is created.
        view.xuiSetProgressbar(0);
        view.xuiSetPercentageTextForProgress("");
        view.xuiSetSizeTextForProgress("");
    }

    @Override
    public void initializeListenersAfterCreatedUI() {
        // add listener which receives progress status changed event from model
        listener = new XUIProgressViewListener(view);
        model.addProgressListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean handled = false;

        switch (keyCode) {
            // Only the back key is consumed; any other key code returns false.
            case KeyEvent.KEYCODE_BACK:
                view.xuiOnBackPressed();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * When the activity of progress is destroyed, you should remove
     * progress listener from model.
     */
    @Override
    public void onDestroy() {
        Log.D("");
        model.removeProgressListener(listener);
        // Clearing the field drops the presenter's reference to the listener, which holds the
        // view.
        listener = null;
    }
}
