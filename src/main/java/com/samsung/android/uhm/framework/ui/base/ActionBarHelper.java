/*
 * createActionBar looks up the bar's views in the activity's layout and must run first. Until it
 * has run, or when the layout has no uhm_action_bar, the view fields stay null and each setter
 * quietly does nothing. Buttons are built from ActionBarButton descriptions into
 * ActionBarButtonView children of the button container and are also kept in a list, so enable and
 * disable address them in the order they were added.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;

import java.util.ArrayList;

/**
 * Runs the action bar that general_layout holds at its top (uhm_action_bar), shown in the window's action bar
 * where the theme gives one: the up button, the
 * title and a row of buttons. The up button calls the listener's closeScreen.
 */
public class ActionBarHelper {
    public interface ActionBarListener {
        void closeScreen();
    }

    private final Activity mActivity;
    private View mActionBar;
    private ImageButton mUpButton;
    private TextView mTitle;
    private LinearLayout mButtonContainer;
    private ActionBarListener mListener;
    /**
     * Zero means no selector, and buttons keep their default background.
     */
    private int mButtonSelectorId = 0;
    private final ArrayList<ActionBarButtonView> mButtons = new ArrayList<ActionBarButtonView>();

    public ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void createActionBar() {
        mActionBar = mActivity.findViewById(R.id.uhm_action_bar);
        if (mActionBar == null) {
            return;
        }
        mUpButton = mActionBar.findViewById(R.id.uhm_action_bar_up);
        mTitle = mActionBar.findViewById(R.id.uhm_action_bar_title);
        mButtonContainer = mActionBar.findViewById(R.id.uhm_action_bar_buttons);
        mUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setActionBarListener may come before or
                // after createActionBar; with no listener set, a click does nothing.
                if (mListener != null) {
                    mListener.closeScreen();
                }
            }
        });
        mActionBar.setVisibility(View.VISIBLE);
        // one bar on the screen: the window's own action bar (which the fragments colour) shows this one
        ActionBar windowBar = mActivity.getActionBar();
        if (windowBar != null) {
            ((ViewGroup) mActionBar.getParent()).removeView(mActionBar);
            // Hiding the window bar's own title and home icon leaves only this custom view
            // visible.
            windowBar.setDisplayShowTitleEnabled(false);
            windowBar.setDisplayShowHomeEnabled(false);
            windowBar.setCustomView(mActionBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            windowBar.setDisplayShowCustomEnabled(true);
        }
    }

    public void setActionBarListener(ActionBarListener listener) {
        mListener = listener;
    }

    public void setActionBarButtonSelectorId(int selectorId) {
        mButtonSelectorId = selectorId;
    }

    public void setActionBarUpButton(int resId) {
        if (mUpButton != null) {
            mUpButton.setImageResource(resId);
            mUpButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBarUpButton() {
        if (mUpButton != null) {
            mUpButton.setVisibility(View.GONE);
        }
    }

    public void hideActionBar() {
        if (mActionBar != null) {
            mActionBar.setVisibility(View.GONE);
        }
        // Both bars are hidden, the layout's own and the window's, whichever of them exist.
        if (mActivity.getActionBar() != null) {
            mActivity.getActionBar().hide();
        }
    }

    public void setActionBarTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(mActivity.getString(resId));
    }

    public void setActionBarTitleWidth(int width) {
        if (mTitle != null) {
            ViewGroup.LayoutParams params = mTitle.getLayoutParams();
            // The width is in pixels, or one of the LayoutParams constants such as MATCH_PARENT.
            params.width = width;
            mTitle.setLayoutParams(params);
        }
    }

    public int getActionBarWidth() {
        // Also 0 before the bar has been laid out, since getWidth is known only after layout.
        return mActionBar == null ? 0 : mActionBar.getWidth();
    }

    /** Keeps the title clear of the buttons on its right. */
    public void setActionBarTitleRightPadding() {
        if (mTitle != null && mButtonContainer != null) {
            // Uses the container's current width, which is 0 until layout, so the call has an
            // effect only once the buttons have been measured; buttons added later need another
            // call.
            mTitle.setPadding(mTitle.getPaddingLeft(), mTitle.getPaddingTop(), mButtonContainer.getWidth(), mTitle.getPaddingBottom());
        }
    }

    public LinearLayout getActionBarButtonContainer() {
        return mButtonContainer;
    }

    public void addActionButton(ActionBarButton button) {
        if (mButtonContainer == null) {
            return;
        }
        ActionBarButtonView view = new ActionBarButtonView(mActivity);
        if (button.iconId != 0) {
            view.setActionIcon(button.iconId);
        }
        if (button.textId != 0) {
            String text = mActivity.getString(button.textId);
            // toUpperCase uses the default locale.
            view.setText(button.capital ? text.toUpperCase() : text);
        }
        if (button.descriptionId != 0) {
            view.setContentDescription(mActivity.getString(button.descriptionId));
        }
        if (mButtonSelectorId != 0) {
            // The selector is applied when the button is created, so setting it later leaves
            // existing buttons unchanged.
            view.setBackgroundResource(mButtonSelectorId);
        }
        view.setOnClickListener(button.listener);
        mButtons.add(view);
        mButtonContainer.addView(view);
    }

    public void enableActionBarButton(int index) {
        // An index outside 0 to size-1 is ignored rather than thrown.
        if (index >= 0 && index < mButtons.size()) {
            mButtons.get(index).setEnabled(true);
        }
    }

    public void disableActionBarButton(int index) {
        if (index >= 0 && index < mButtons.size()) {
            mButtons.get(index).setEnabled(false);
        }
    }

    public void removeAllActionBarButtons() {
        // Clearing the list as well keeps the indices in step with the views, so the next button
        // added is index 0 again.
        mButtons.clear();
        if (mButtonContainer != null) {
            mButtonContainer.removeAllViews();
        }
    }

    public void removeActionBarButtons() {
        removeAllActionBarButtons();
    }
}
