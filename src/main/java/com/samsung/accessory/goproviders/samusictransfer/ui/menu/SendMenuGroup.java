/*
 * Offers a cancel item while sending. A tap logs the event, cancels the transfer through
 * ServiceSendUtils, shows a toast and closes the activity.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

public class SendMenuGroup implements IMusicMenu {
    private final Fragment mFragment;
    private final int mMenuResId;

    public SendMenuGroup(Fragment fragment, int menuResId) {
        mFragment = fragment;
        mMenuResId = menuResId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel) {
            // The two codes go to insertSALog as fixed values.
            SAMTransferLogUtil.insertSALog("409", "4049");
            Activity activity = mFragment.getActivity();
            if (activity != null) {
                // Cancelling uses the application context, which stays valid after the activity
                // finishes below.
                ServiceSendUtils.cancel(activity.getApplicationContext());
                Toast.makeText(activity, R.string.transfer_cancelled, Toast.LENGTH_SHORT).show();
                // Skips finish() if the activity is already closing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else {
            return false;
        }

        // A cancel tap is always reported as handled, even when there is no activity to cancel
        // from.
        return true;
    }
}
