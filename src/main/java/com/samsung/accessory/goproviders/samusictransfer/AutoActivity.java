/*
 * Screen for choosing playlists to sync automatically. It hosts a PlaylistAutoFragment, keeps the
 * checked playlist IDs in a MultipleItemPickerManagerImpl and forwards every picker interface call
 * to it. send() first counts unsupported-format tracks across the checked playlists. If any are
 * found it shows a confirmation dialog that carries the IDs; otherwise it saves the selection
 * through ServiceSendUtils.saveAuto and finishes. Pressing back on the root list while something
 * is checked shows the apply dialog instead of leaving.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistAutoFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackPreviewQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.List;

public class AutoActivity extends BaseActivity implements DeviceManager, MultipleItemPickerManager, Sendable {

    private static final String TAG = AutoActivity.class.getSimpleName();

    /**
     * Bundle key under which the checked playlist IDs are passed to the unsupported-format dialog.
     */
    public static final String CHECKED_ITEM_IDS = "checked_item_ids";

    /**
     * Holds the selection; each picker method below dereferences it, so none of them may run
     * before onCreate assigns it.
     */
    private MultipleItemPickerManager mMultipleItemPickerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("401");
        setContentView(R.layout.music_transfer_activity_auto);
        // Assigned before the fragment transaction is committed, so the delegate exists before the
        // list fragment can reach the picker methods.
        mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();
        /* Set title */
        ActionBar actionBar = getActionBar();
        // Custom views must be enabled for the custom title layout set next to appear in the
        // action bar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.music_transfer_action_bar_home_title);
        View customView = actionBar.getCustomView();
        final TextView titleView = (TextView) customView.findViewById(R.id.title);
        titleView.setText(R.string.playlists_to_sync_body);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is not added to the back stack, so while only the playlist list is shown
        // the back stack count stays 0, which onBackPressed depends on.
        transaction.replace(R.id.list_content, new PlaylistAutoFragment(),
                PlaylistAutoFragment.TAG).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        iLog.d(TAG, "onBackPressed backStackEntryCount: " + backStackEntryCount + ", checkItemSIze: " + getCheckedItemIds().size());
        // The dialog path runs only at the root list with a non-empty selection; e.g. 0 back stack
        // entries and 3 checked shows the dialog, while 1 entry, or 0 checked, falls through to
        // the normal back behaviour.
        if (backStackEntryCount == 0 && getCheckedItemIds().size() > 0) {
            /* Dismiss the apply dialog if it's showing */
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(GearMessageFactory.APPLY_TAG);
            // An apply dialog that is already showing is dismissed first, so only one is left
            // under APPLY_TAG after the new one is shown.
            if (dialogFragment != null && dialogFragment.getShowsDialog()) {
                dialogFragment.dismiss();
            }
            /* Show the apply dialog again */
            Bundle args = new Bundle();
            // The result code tells AlertDialogFragment which message to build.
            args.putInt("extra_result_code", GearMessageFactory.ResultCode.APPLY);
            dialogFragment = AlertDialogFragment.newInstance(args);
            dialogFragment.show(fragmentManager, GearMessageFactory.APPLY_TAG);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setItemChecked(long id, boolean value) {
        mMultipleItemPickerManager.setItemChecked(id, value);
    }

    @Override
    public boolean isItemChecked(long id) {
        return mMultipleItemPickerManager.isItemChecked(id);
    }

    @Override
    public int getCount() {
        return mMultipleItemPickerManager.getCount();
    }

    @Override
    public List<Long> getCheckedItemIds() {
        return mMultipleItemPickerManager.getCheckedItemIds();
    }

    @Override
    public void removeCheckedItemIds(List<Long> removeIds) {
        mMultipleItemPickerManager.removeCheckedItemIds(removeIds);
    }

    @Override
    public void updateCheckedItems(long[] checkedItemIds) {
        mMultipleItemPickerManager.updateCheckedItems(checkedItemIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener listener) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(listener);
    }

    @Override
    public void send() {
        Context context = getApplicationContext();
        // Runs one content query per checked playlist, so the cost grows with the size of the
        // selection.
        int unsupportedFileCount = getUnsupportedFormatCount(context);
        iLog.d(TAG, "unsupportedFileCount: " + unsupportedFileCount);
        List<Long> checkedItemIds = mMultipleItemPickerManager.getCheckedItemIds();
        if (unsupportedFileCount > 0) {
            // This local TAG hides the class field; it is the fragment tag used to find a dialog
            // that is already shown.
            final String TAG = "com.samsung.accessory.goproviders.samusictransfer.action_show_unformat_file_check_dialog";
            Bundle args = new Bundle();
            args.putInt("extra_result_code", GearMessageFactory.ResultCode.UNSUPPORT_FORMAT_FILE_CHECK);
            // The IDs are copied into the dialog arguments because this path neither saves nor
            // finishes the activity.
            args.putLongArray(CHECKED_ITEM_IDS, UiUtils.toArray(checkedItemIds));

            FragmentManager fragmentManager = getFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag(TAG);
            // Showing the dialog only when no fragment holds the tag stops repeated send() calls
            // from stacking dialogs.
            if (dialog == null) {
                DialogFragment dialogFragment = AlertDialogFragment.newInstance(args);
                dialogFragment.show(fragmentManager, TAG);
            }
        } else {
            // Logs the save event under the same screen ID that onCreate logs.
            SAMTransferLogUtil.insertSALog("401", "4007");
            ServiceSendUtils.saveAuto(getApplicationContext(), UiUtils.toArray(checkedItemIds));
            // Closes the screen once the IDs have been handed to the service.
            finish();
        }
    }

    /**
     * Sums, over each checked playlist, the first column of the first row returned by its preview
     * query; e.g. playlists returning 2 and 0 give 2. A null cursor or an empty result adds
     * nothing, and an empty selection returns 0.
     */
    private int getUnsupportedFormatCount(Context context) {
        int unsupportedFileCount = 0;
        long[] checkedItemIds = UiUtils.toArray(mMultipleItemPickerManager.getCheckedItemIds());
        QueryArgs queryArgs;
        Cursor cursor = null;
        for (int i = 0; i < checkedItemIds.length; i++) {
            long playlistId = checkedItemIds[i];
            // The device flag from DeviceManager is passed into the query arguments along with the
            // playlist ID.
            queryArgs = new PlaylistTrackPreviewQueryArgs(context, playlistId, isSamsungDevice());
            cursor = context.getContentResolver().query(queryArgs.uri, queryArgs.projection,
                    queryArgs.selection, queryArgs.selectionArgs, queryArgs.orderBy);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        unsupportedFileCount += cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unsupportedFileCount;
    }
}
