/*
 * Runs the manual track-picking screen. A tab bar swaps the list fragment shown in the tab content
 * area, and an action-bar select-all view sits above it. All list fragments share one checked-item
 * set, which this activity forwards to a MultipleItemPickerManagerImpl and a SelectAllImpl built
 * in onCreate, so both must exist before any fragment calls in. Search runs as a child activity
 * that returns the checked ids through onActivityResult. Sending hands the ids to the send screen
 * and finishes. A finish broadcast and a send-state preference listener can also close the screen
 * or raise an auto-transfer dialog.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualDetailFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllViewHolder;
import com.samsung.accessory.goproviders.samusictransfer.ui.SearchLaunchable;
import com.samsung.accessory.goproviders.samusictransfer.ui.TabController;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TipsCardUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.List;

/**
 * Fills the picker, select-all, search and send roles itself, mostly by forwarding to its own
 * helper objects, so one host object serves all four interfaces.
 */
public class ManualActivity extends BaseActivity
        implements MultipleItemPickerManager, ISelectAll, SearchLaunchable, Sendable {
    private static final String TAG = ManualActivity.class.getSimpleName();

    private ISelectAll mSelectAll;
    private MultipleItemPickerManager mMultipleItemPickerManager;
    private TabController mTabController;

    private SelectAllViewHolder mSelectAllViewHolder;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity;
     * its listener simply finishes the activity.
     */
    private final FinishedReceiver mFinishedReceiver = new FinishedReceiver();

    /**
     * Stays false until the first new list fragment is created: that first fragment appears
     * without the custom enter animation, and each later newly created fragment gets it.
     */
    private boolean mIsAddedCustomFragmentAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("404");

        setContentView(R.layout.music_transfer_tab_common);
        // The holder is created once here and used as the action bar's custom view;
        // onCreateSelectAllViewHolder returns this same instance, so updates reach the view that
        // is actually shown.
        mSelectAll = new SelectAllImpl(this);
        mSelectAllViewHolder = mSelectAll.onCreateSelectAllViewHolder();

        mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mSelectAllViewHolder.itemView);

        mTabController = new TabController(this);
        mTabController.setOnTabSelectedItemChangedListener(new TabController.OnTabSelectedItemChangedListener() {
            @Override
            public void onTabSelectedItemChanged(int tabType) {
                // The screen id depends on whether the native player is present. A tab type
                // matching no case keeps the default event id, the same one used for tab 65540.
                final String screenID = hasNativeMusicPlayer() ? "404" : "405";
                String eventID = "4019";
                switch (tabType) {
                    case 65538:
                        eventID = "4021";
                        break;
                    case 65539:
                        eventID = "4022";
                        break;
                    case 65540:
                        eventID = "4019";
                        break;
                    case 65543:
                        eventID = "4023";
                        break;
                    case 1048580:
                        eventID = "4032";
                        break;
                    case 1114113:
                        eventID = "4020";
                        break;
                }
                SAMTransferLogUtil.insertSALog(screenID, eventID);

                // Removing the old fragment for this tag and executing pending transactions
                // synchronously means attachLibraryListFragment finds nothing under the tag and
                // builds a fresh fragment, so selecting a tab reloads its list instead of reusing
                // the old instance.
                FragmentManager fm = getFragmentManager();
                Fragment fragment = fm.findFragmentByTag(Integer.toString(tabType));
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                    fm.executePendingTransactions();
                }
                attachLibraryListFragment(tabType);
            }
        });

        // Opens on tab 1114113 by default, or on tab 65540 when launched with the isFromTips extra
        // set.
        int selectedTab = 1114113;
        boolean isFromTips = getIntent().getBooleanExtra("isFromTips", false);
        if (isFromTips) {
            selectedTab = 65540;
        }

        mTabController.setTabSelected(selectedTab);
        // attachLibraryListFragment marks the tab selected again after committing its fragment.
        attachLibraryListFragment(selectedTab);

        if (isFromTips) {
            // With the native player present, a detail list for id -14, titled with the recently
            // added string, replaces the tab list under tag 1048580. It is pushed on the back
            // stack, so Back pops it and shows the tab list again.
            if (hasNativeMusicPlayer()) {
                Fragment fragment = PlaylistManualDetailFragment.getNewInstance
                        (String.valueOf(-14L),
                                getApplicationContext().getString(R.string.recently_added));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(android.R.id.tabcontent, fragment, String.valueOf(1048580));
                ft.addToBackStack(String.valueOf(1048580));
                ft.commit();
            }
            // After a tips-card launch, a flag in the music preferences file is set to false and
            // the tips card is disabled.
            SharedPreferences pref =
                    getSharedPreferences("com.samsung.accessory.goproviders_music_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(" music_transfer_changed", false);
            editor.apply();
            TipsCardUtils.setDisableTipsCard(getApplicationContext());
        }

        mFinishedReceiver.setOnFinishedListener(new FinishedReceiver.OnFinishedListener() {
            @Override
            public void onFinished() {
                finish();
            }
        });
        registerReceiver(mFinishedReceiver, new IntentFilter("samusictransfer_FINISHED"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        iLog.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Request code 0 is the search screen started by launchSearch. On cancel with data, the
        // ids the search screen returns replace this picker's checked state. On OK, the data
        // becomes this activity's own result and the activity closes.
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_CANCELED:
                    if (data != null) {
                        long[] checkedItemIds = data.getExtras().getLongArray("extra_checked_item_ids");
                        updateCheckedItems(checkedItemIds);
                    }
                    break;
                case RESULT_OK:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while resumed, so a send-state change made while paused
        // raises no dialog here.
        TransferPreferenceUtils.registerOnSharedPreferenceChangeListener(getApplicationContext(),
                mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void onPause() {
        TransferPreferenceUtils.unregisterOnSharedPreferenceChangeListener(getApplicationContext(),
                mOnSharedPreferenceChangeListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishedReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        iLog.d(TAG, "onBackPressed backStackEntryCount: " + backStackEntryCount
                + ", checkItemSIze: " + getCheckedItemIds().size());
        // With nothing on the back stack and at least one track checked, Back asks for
        // confirmation instead of leaving. Any apply dialog already showing is dismissed and a new
        // one is shown under the same tag, so at most one is visible. With a detail list pushed,
        // or nothing checked, Back behaves normally.
        if ((backStackEntryCount == 0) && (getCheckedItemIds().size() > 0)) {
            DialogFragment dialogFragment =
                    (DialogFragment) fm.findFragmentByTag(GearMessageFactory.APPLY_TAG);
            if ((dialogFragment != null) && dialogFragment.getShowsDialog()) {
                dialogFragment.dismiss();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.APPLY);
            dialogFragment = AlertDialogFragment.newInstance(bundle);
            dialogFragment.show(fm, GearMessageFactory.APPLY_TAG);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the list for listType in the tab content area, unless its matching sub-list is already
     * attached or the activity is destroyed. An existing fragment with the type's tag is reused;
     * otherwise the factory builds one, and the tab is marked selected afterwards.
     */
    private void attachLibraryListFragment(int listType) {
        if (hasSubListFragment(listType)) {
            return;
        }
        if (isDestroyed()) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        // Queues a pop of the top back-stack entry, such as an open detail list, ahead of the
        // replace committed below, so the new tab list is not left under a stale sub-list.
        fm.popBackStack();
        String fragmentTag = Integer.toString(listType);
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            fragment = MultipleItemPickerFactory.newInstance(listType, hasNativeMusicPlayer());
            if (mIsAddedCustomFragmentAnimation == false) {
                mIsAddedCustomFragmentAnimation = true;
            } else {
                ft.setCustomAnimations(R.animator.music_transfer_library_fragment_visible, 0);
            }
        }
        ft.replace(android.R.id.tabcontent, fragment, fragmentTag).commit();

        mTabController.setTabSelected(listType);
    }
    
    /**
     * Returns true only when listType is not 1114113 and the track-list fragment that ListUtils
     * matches to it is attached. Selecting such a tab then keeps that track list instead of
     * replacing it.
     */
    private boolean hasSubListFragment(int listType) {
        boolean hasFragment = false;
        if (listType != 1114113) {
            FragmentManager fm = getFragmentManager();
            String fragmentTag = String.valueOf(ListUtils.getMatchedTrackListType(listType));
            Fragment fragment = fm.findFragmentByTag(fragmentTag);
            if ((fragment != null) && fragment.isAdded()) {
                hasFragment = true;
            }
        }
        return hasFragment;
    }

    /**
     * The picker methods below only forward to the single MultipleItemPickerManagerImpl, so every
     * list fragment works on one checked set.
     */
    @Override
    public void setItemChecked(long id, boolean checked) {
        mMultipleItemPickerManager.setItemChecked(id, checked);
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
    public void removeCheckedItemIds(List<Long> removeCheckedItemIds) {
        mMultipleItemPickerManager.removeCheckedItemIds(removeCheckedItemIds);
    }

    @Override
    public void updateCheckedItems(long[] itemIds) {
        mMultipleItemPickerManager.updateCheckedItems(itemIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener listener) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(listener);
    }

    @Override
    public SelectAllViewHolder onCreateSelectAllViewHolder() {
        return mSelectAllViewHolder;
    }

    @Override
    public void updateSelectAllView(int checkedItemCount, boolean isSelectAll) {
        mSelectAll.updateSelectAllView(checkedItemCount, isSelectAll);
    }

    @Override
    public void setSelectAllClickListener(View.OnClickListener listener) {
        mSelectAll.setSelectAllClickListener(listener);
    }

    @Override
    public void setSelectAllViewEnabled(boolean enabled) {
        mSelectAll.setSelectAllViewEnabled(enabled);
    }

    @Override
    public void launchSearch() {
        // Sends the current checked ids to the search screen. Its result comes back through
        // onActivityResult with request code 0.
        SAMTransferLogUtil.insertSALog("404", "4017");
        iLog.d(TAG, "launchSearch");
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("extra_checked_item_ids", UiUtils.convertListToArray(getCheckedItemIds()));
        startActivityForResult(intent, 0);
    }

    /**
     * Acts only on the send_state key. When the state turns to auto, an auto-transfer dialog is
     * shown unless a fragment with its tag already exists, so repeated changes do not stack
     * dialogs.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("send_state".equalsIgnoreCase(key)) {
                        int sendState = TransferPreferenceUtils.getSendState(getApplicationContext());
                        if (sendState == TransferPreferenceUtils.SendState.AUTO) {
                            String fragment = "com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog";
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.AUTO_TRANSFER);
                            FragmentManager fm = getFragmentManager();
                            if (fm.findFragmentByTag(fragment) == null) {
                                DialogFragment dialogFragment = AlertDialogFragment.newInstance(bundle);
                                dialogFragment.show(fm, fragment);
                            }
                        }
                    }
                }
            };

    @Override
    public void send() {
        // Gathers the checked ids first, so the list sent matches what the user picked at this
        // moment.
        long[] checkedItemIds = UiUtils.toArray(getCheckedItemIds());
        iLog.d(TAG, "send size: " + checkedItemIds.length);

        // Issues a delete with no selection on the transfer content URI before the send screen
        // starts.
        getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);

        Intent intent = new Intent(getApplicationContext(),
                SendActivity.class);
        intent.setAction("com.samsung.accessory.goproviders.samusictransfer.MANUAL_SEND");
        intent.putExtra("extra_send_track_ids", checkedItemIds);
        startActivity(intent);

        // Finishing right after starting the send screen keeps Back from returning to this picker.
        finish();
    }
}
