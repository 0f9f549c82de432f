/*
 * Runs the options menu for the multiple-item picker. It inflates the given menu resource, tints
 * the search icon, and shows the transfer item only while the activity's picker has a selection.
 * On a tap it either starts a search or logs the event and asks the activity to send. The search
 * target and the Sendable and MultipleItemPickerManager roles are found by instanceof checks on
 * the fragment and its activity, so each feature does nothing when its role is missing.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.ui.SearchLaunchable;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

public class MultipleItemPickerMenuGroup implements IMusicMenu {

    private final Fragment mFragment;
    private final SearchLaunchable mSearchLaunchable;
    private final int mMenuResId;

    public MultipleItemPickerMenuGroup(Fragment fragment, int menuResId) {
        mFragment = fragment;
        mMenuResId = menuResId;

        Activity activity = mFragment.getActivity();
        // The fragment takes priority over its activity as search launcher. With neither,
        // mSearchLaunchable stays null and a search tap falls through to return false.
        if (fragment instanceof SearchLaunchable) {
            mSearchLaunchable = (SearchLaunchable)fragment;
        } else if (activity instanceof SearchLaunchable) {
            mSearchLaunchable = (SearchLaunchable)activity;
        } else {
            mSearchLaunchable = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateMenuVisiblePickerSearch(menu, R.id.menu_search);
        updateMenuVisiblePickerDone(menu, R.id.menu_transfer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search && mSearchLaunchable != null) {
            mSearchLaunchable.launchSearch();
        } else if (id == R.id.menu_transfer) {
            // Logging needs the fragment's screen id, so it only happens for a ListViewFragment.
            if (mFragment instanceof ListViewFragment) {
                ListViewFragment fragment = (ListViewFragment) mFragment;
                SAMTransferLogUtil.insertSALog(fragment.getScreenId(), "4018");
            }
            Activity activity = mFragment.getActivity();
            // The tap counts as handled even when the activity cannot send.
            if (activity instanceof Sendable) {
                ((Sendable) activity).send();
            }
        } else {
            return false;
        }

        return true;
    }

    /* Picker Search */
    private void updateMenuVisiblePickerSearch(Menu menu, int menuId) {
        MenuItem menuItem = menu.findItem(menuId);
        if (menuItem == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }

        // Only the icon tint is set here; the item's visibility is left as inflated.
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            Resources res = activity.getResources();
            // mutate() gives this item its own drawable state, so the tint does not reach other
            // users of the same icon resource.
            icon.mutate();
            icon.setColorFilter(res.getColor(R.color.music_transfer_white_opacity_100), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /* Picker Done */
    private void updateMenuVisiblePickerDone(Menu menu, int menuId) {
        MenuItem menuItem = menu.findItem(menuId);
        if (menuItem == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }

        int selectedItemCount = 0;
        // Example: a picker count of 0 hides the transfer item and a count of 3 shows it. An
        // activity that is not a MultipleItemPickerManager always hides it.
        if (activity instanceof MultipleItemPickerManager) {
            MultipleItemPickerManager pickerManager = (MultipleItemPickerManager) activity;
            selectedItemCount = pickerManager.getCount();
            menuItem.setVisible(selectedItemCount > 0);
        } else {
            menuItem.setVisible(false);
        }
    }
}
