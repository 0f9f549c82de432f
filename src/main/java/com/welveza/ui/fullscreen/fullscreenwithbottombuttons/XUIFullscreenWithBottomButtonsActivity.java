/*
 * Fills the bottom area of an update page with a left and a right button and forwards their clicks
 * to the presenter as Left or Right. The button fields are set only when the bottom layout is
 * inflated, so the text, listener, disable and remove calls expect that inflation to have happened
 * first; subclasses supply the presenter.
 */
package com.welveza.ui.fullscreen.fullscreenwithbottombuttons;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.sec.android.fotaprovider.R;
import com.welveza.ui.fullscreen.basefullscreen.XUIBaseFullscreenActivity;

/**
 * An update page whose bottom holds the left and right buttons; clicks go to the presenter.
 */
public abstract class XUIFullscreenWithBottomButtonsActivity extends XUIBaseFullscreenActivity
        implements XUIFullscreenWithBottomButtonsContract.View {
    private Button btLeft = null;
    private Button btRight = null;

    @Override
    protected void xuiGenerateBottomLayout(ViewStub viewStub) {
        // The stub must get its layout before inflate(), and the buttons can be found only after
        // inflation, since before it they are not in the view tree.
        viewStub.setLayoutResource(R.layout.xfotaui_accessory_activity_bottom_buttons);
        viewStub.inflate();
        btLeft = (Button) findViewById(R.id.activity_bottom_button_left);
        btRight = (Button) findViewById(R.id.activity_bottom_button_right);
    }

    @Override
    public void xuiSetBottomButtonsText(String leftText, String rightText) {
        btLeft.setText(leftText);
        btRight.setText(rightText);
    }

    @Override
    public void xuiSetBottomButtonsClickListeners() {
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that comes while there is no presenter is dropped instead of throwing.
                if (getPresenter() != null) {
                    getPresenter().doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons.Left);
                }
            }
        });
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter() != null) {
                    getPresenter().doButtonAction(XUIFullscreenWithBottomButtonsPresenter.BottomButtons.Right);
                }
            }
        });
    }

    @Override
    public void xuiDisableButtons() {
        btLeft.setEnabled(false);
        btRight.setEnabled(false);
    }

    @Override
    public void xuiRemoveBtLeft() {
        // GONE rather than INVISIBLE, so the left button also gives up its space in the layout.
        btLeft.setVisibility(View.GONE);
    }

    @Override
    protected abstract XUIFullscreenWithBottomButtonsContract.Presenter getPresenter();
}
