/*
 * Presents a track search screen in which the user ticks tracks and either returns the selection
 * to the caller or sends it straight away. The activity implements the picker, select-all and
 * search-view interfaces itself and forwards every call to helper objects created in onCreate. The
 * ticked ids are seeded from saved state or from the "extra_checked_item_ids" extra. After each
 * tick change, a posted runnable writes the current ids into the activity result. send() clears
 * the transfer table, starts a manual send of the ticked ids, opens SendActivity and closes this
 * screen.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.SearchFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.search.ISearchView;
import com.samsung.accessory.goproviders.samusictransfer.list.search.SearchViewImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllViewHolder;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.PermissionCheckUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.List;

public class SearchActivity extends BaseActivity
                            implements MultipleItemPickerManager, ISelectAll, ISearchView, Sendable {
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread
     * after the current message finishes.
     */
    private final Handler mHandler = new Handler();

    private SearchViewImpl mSearchViewImpl;
    private MultipleItemPickerManager mMultipleItemPickerManager;
    private ISelectAll mSelectAll;
    private SelectAllViewHolder mSelectAllViewHolder;

    /**
     * One intent, created in onCreate and reused by mSaveCheckedItemRunnable, so each run
     * overwrites the same extra rather than building a new result.
     */
    private Intent mResultIntent;

    /**
     * Bundle key under which onSaveInstanceState stores the ticked ids so a recreated activity
     * restores them.
     */
    private static final String SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS =
            "saved_instance_state_checked_item_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("406");

        // The layout must be set before the select-all holder is built, because
        // SearchSelectAllImpl looks up its views in this layout.
        setContentView(R.layout.music_transfer_activity_search);

        mResultIntent = new Intent();

        mSearchViewImpl = new SearchViewImpl(this);
        mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();
        mSelectAll = new SearchSelectAllImpl(this);
        // Built once here and returned by onCreateSelectAllViewHolder, so every caller shares
        // these same views.
        mSelectAllViewHolder = mSelectAll.onCreateSelectAllViewHolder();

        long[] checkedItemIds = null;
        final Bundle bundle = getIntent().getExtras();
        // Saved state takes priority over the launch extra, so after recreation the user's latest
        // ticks come back rather than the caller's initial list.
        if (savedInstanceState != null) {
            checkedItemIds =
                    savedInstanceState.getLongArray(SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS);
        } else if (bundle != null) {
            checkedItemIds = bundle.getLongArray("extra_checked_item_ids");
        }
        if (checkedItemIds != null) {
            for (long id : checkedItemIds) {
                // Calls the helper directly rather than this.setItemChecked, so restoring ticks
                // posts no result update.
                mMultipleItemPickerManager.setItemChecked(id, true);
            }
        }

        // The returned fragment is ignored; the call only ensures the search list is attached.
        attachSearchFragment();
    }

    @Override
    protected void onStart() {
        iLog.d(TAG, "onStart");
        super.onStart();
        // Checked on every start, so if storage write permission has been revoked while away, the
        // screen closes instead of showing the list.
        if (!PermissionCheckUtil.hasPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written as a long[] so onCreate can read it back with getLongArray.
        outState.putLongArray(SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS,
                UiUtils.convertListToArray(getCheckedItemIds()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest search request.
        setIntent(intent);

        final String action = intent.getAction();
        // Only search intents change the query; any other action is stored but otherwise ignored.
        if (Intent.ACTION_SEARCH.equals(action)) {
            SAMTransferLogUtil.insertSALog("406", "4033");
            String query = intent.getStringExtra(SearchManager.QUERY);
            mSearchViewImpl.setQueryText(query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Up/home closes the screen and keeps whatever result was last set, such as
        // RESULT_CANCELED carrying the ticked ids.
        if (item.getItemId() == android.R.id.home) {
            SAMTransferLogUtil.insertSALog("406", "1000");
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Looks for an existing fragment by tag first, because after recreation the framework re-adds
     * the old one. Only when none exists is the query cleared and a new SearchFragment added, so a
     * restored search keeps its text.
     */
    private Fragment attachSearchFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment =
                fragmentManager.findFragmentByTag(Integer.toString(1048585));
        if (fragment == null) {
            mSearchViewImpl.setQueryText("");

            fragment = SearchFragment.newInstance();
            fragmentManager.beginTransaction()
                           .replace(R.id.music_list, fragment,
                                    Integer.toString(1048585))
                           .commit();
        }

        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MultipleItemPickerManager implmentation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setItemChecked(long id, boolean checked) {
        mMultipleItemPickerManager.setItemChecked(id, checked);

        // Removing before posting merges several tick changes made in one pass of the message loop
        // into a single result update. For example, ticking 20 items in one click handler writes
        // the result once.
        mHandler.removeCallbacks(mSaveCheckedItemRunnable);
        mHandler.post(mSaveCheckedItemRunnable);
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
    public void removeCheckedItemIds(List<Long> ids) {
        // Unlike setItemChecked, this and updateCheckedItems do not post a result update.
        mMultipleItemPickerManager.removeCheckedItemIds(ids);
    }

    @Override
    public void updateCheckedItems(long[] checkedItemIds) {
        mMultipleItemPickerManager.updateCheckedItems(checkedItemIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(
                    MultipleItemPickerManager.OnUpdateCheckedItemsListener listener) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ISelectAll implmentation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public SelectAllViewHolder onCreateSelectAllViewHolder() {
        return mSelectAllViewHolder;
    }

    @Override
    public void updateSelectAllView(int checkedCount, boolean isAllSelected) {
        mSelectAll.updateSelectAllView(checkedCount, isAllSelected);
    }

    @Override
    public void setSelectAllClickListener(View.OnClickListener listener) {
        mSelectAll.setSelectAllClickListener(listener);
    }

    @Override
    public void setSelectAllViewEnabled(boolean isEnabled) {
        mSelectAll.setSelectAllViewEnabled(isEnabled);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ISearchView implmentation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    @NonNull
    public String getQueryText() {
        return mSearchViewImpl.getQueryText();
    }

    @Override
    public void setQueryText(String query) {
        mSearchViewImpl.setQueryText(query);
    }

    @Override
    public void addOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mSearchViewImpl.addOnQueryTextListener(listener);
    }

    @Override
    public void removeOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mSearchViewImpl.removeOnQueryTextListener(listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sendable implmentation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void send() {
        SAMTransferLogUtil.insertSALog("406", "4044");

        final Context context = getApplicationContext();

        // Clear selected item Table
        getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);

        ServiceSendUtils.sendFilesManual(context, UiUtils.toArray(getCheckedItemIds()));

        // Set without data, replacing the RESULT_CANCELED result that carried the ticked ids.
        setResult(RESULT_OK);

        // The application context is used only to name the target class; SendActivity shows the
        // transfer progress.
        Intent intent = new Intent(context, SendActivity.class);
        startActivity(intent);

        finish();
    }

    // Stores the current checked ids as the activity result
    private final Runnable mSaveCheckedItemRunnable = new Runnable() {
        @Override
        public void run() {
            mResultIntent.putExtra("extra_checked_item_ids",
                    UiUtils.convertListToArray(getCheckedItemIds()));
            setResult(RESULT_CANCELED, mResultIntent);
        }
    };


    ///////////////////////////////////////////////////////////////////////////
    // Internal Class
    ///////////////////////////////////////////////////////////////////////////
    public static class SearchSelectAllImpl implements ISelectAll {
        private Activity mActivity;
        private final SelectAllImpl mBaseImpl;

        public SearchSelectAllImpl(Activity activity) {
            mActivity = activity;
            mBaseImpl = new SelectAllImpl(mActivity);
        }

        @Override
        public SelectAllViewHolder onCreateSelectAllViewHolder() {
            // The activity's content view must already contain action_bar_check_box_layout.
            // Otherwise itemView is null and the following lookups throw. The child views are
            // searched inside that layout only.
            final SelectAllViewHolder viewHolder = new SelectAllViewHolder();
            viewHolder.itemView = mActivity.findViewById(R.id.action_bar_check_box_layout);
            viewHolder.checkBox =
                    (CheckBox) viewHolder.itemView.findViewById(R.id.checkbox);
            viewHolder.checkedItemCountText =
                    (TextView) viewHolder.itemView.findViewById(R.id.select_all_text);
            viewHolder.checkBoxBelowText =
                    (TextView) viewHolder.itemView.findViewById(R.id.select_all_checkbox_below_text);
            viewHolder.clickArea = viewHolder.itemView.findViewById(R.id.checkbox_container);
            // Hands the holder to the base implementation so its update, click and enable methods
            // act on these views.
            mBaseImpl.setSelectViewHolder(viewHolder);
            return viewHolder;
        }

        @Override
        public void updateSelectAllView(int checkedCount, boolean isAllSelected) {
            mBaseImpl.updateSelectAllView(checkedCount, isAllSelected);
        }

        @Override
        public void setSelectAllClickListener(View.OnClickListener listener) {
            mBaseImpl.setSelectAllClickListener(listener);
        }

        @Override
        public void setSelectAllViewEnabled(boolean isEnabled) {
            mBaseImpl.setSelectAllViewEnabled(isEnabled);
        }
    }
}
