/*
 * Inflates a save menu and, when its save item is tapped, asks the hosting activity to send if
 * that activity is Sendable.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;

public class SaveMenuGroup implements IMusicMenu {
    private final Fragment mFragment;
    private final int mMenuResId;

    public SaveMenuGroup(Fragment fragment, int menuResId) {
        mFragment = fragment;
        mMenuResId = menuResId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the save item is tapped and the activity is Sendable. A save tap
        // without a Sendable activity returns false, so the menu system may still pass it on.
        if (item.getItemId() == R.id.menu_save) {
            Activity activity = mFragment.getActivity();
            if (activity instanceof Sendable) {
                ((Sendable) activity).send();
                return true;
            }
        } else {
            return false;
        }

        return false;
    }
}
