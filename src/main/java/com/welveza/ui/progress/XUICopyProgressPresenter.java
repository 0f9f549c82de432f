/*
 * Presenter that sets the model's progress mode to 2 when built and shows an indeterminate bar
 * once the base onCreate finishes.
 */
package com.welveza.ui.progress;

public class XUICopyProgressPresenter extends XUIProgressPresenter {

    XUICopyProgressPresenter(XUIProgressContract.View _view, XUIProgressModel _model) {
        super(_view, _model);
        getModel().setProgressMode(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        view.xuiSetIndeterminateProgressbar(true);
    }
}
