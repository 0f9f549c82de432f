/*
 * Keeps the list's own multiple-choice check flags and the host activity's checked-id store in
 * step, and drives the host's select-all bar and options menu from them. A click writes one id to
 * the host. After each resume, each finished load and each wholesale replacement by the host,
 * onUpdateCheckedItems reads every id back onto the rows by position. The select-all listener
 * writes every row both ways. Each path ends in onUpdateItemCheckedState, which refreshes the bar
 * and the menu. Rows whose id is zero or less are skipped by every loop, so they are never checked
 * or counted.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/**
 * A track list whose items can be checked. The checked ids live in the host activity (a
 * MultipleItemPickerManager), so they survive switching tabs; the host's select-all bar (an
 * ISelectAll) checks or unchecks every item of this list.
 */
public abstract class AbsMultipleItemPickerFragment<T extends ListCursorAdapter> extends ListViewFragment<T>
        implements MultipleItemPickerManager.OnUpdateCheckedItemsListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Multiple choice makes the list toggle a row's flag before onItemClick runs, so that
        // method reads the new state with isItemChecked.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Registering on each resume means that when the host replaces its ids wholesale, this
        // fragment is told.
        if (activity instanceof MultipleItemPickerManager) {
            ((MultipleItemPickerManager) activity).setOnUpdateCheckedItemsListener(this);
        }
        if (activity instanceof ISelectAll) {
            ISelectAll selectAll = (ISelectAll) activity;
            selectAll.setSelectAllViewEnabled(true);
            selectAll.setSelectAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valid = getValidItemCount();
                    // Unchecks all only when every valid row is already checked, otherwise checks
                    // all. With 5 valid rows and 5 checked it passes false; with 3 checked it
                    // passes true; with 0 valid rows it passes true.
                    setAllItemsChecked(!(valid > 0 && countCheckedValidItems() == valid));
                }
            });
        }
        // Reapplies the host's ids so rows, bar and menu match the store when the screen returns.
        onUpdateCheckedItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMusicMenu = new MultipleItemPickerMenuGroup(this, R.menu.music_transfer_multiple_picker_common);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // A new cursor can put different tracks at each position, so the flags are rebuilt from
        // the host by id rather than kept by position.
        onUpdateCheckedItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        // Rows with a non-positive id and hosts without a checked-id store are left alone, and the
        // bar and menu are not refreshed.
        if (id <= 0 || !(activity instanceof MultipleItemPickerManager)) {
            return;
        }
        ((MultipleItemPickerManager) activity).setItemChecked(id, getListView().isItemChecked(position));
        onUpdateItemCheckedState();
    }

    /** Shows the host's checked ids on this list. */
    @Override
    public void onUpdateCheckedItems() {
        Activity activity = getActivity();
        MusicListView listView = getListView();
        if (listView == null || getAdapter() == null || !(activity instanceof MultipleItemPickerManager)) {
            return;
        }
        MultipleItemPickerManager manager = (MultipleItemPickerManager) activity;
        // Only positive ids are looked up; other rows keep whatever flag the list already has.
        for (int i = 0; i < listView.getCount(); i++) {
            long id = listView.getItemIdAtPosition(i);
            if (id > 0) {
                listView.setItemChecked(i, manager.isItemChecked(id));
            }
        }
        onUpdateItemCheckedState();
    }

    private void setAllItemsChecked(boolean checked) {
        MultipleItemPickerManager manager = (MultipleItemPickerManager) getActivity();
        MusicListView listView = getListView();
        for (int i = 0; i < listView.getCount(); i++) {
            long id = listView.getItemIdAtPosition(i);
            if (id > 0) {
                listView.setItemChecked(i, checked);
                // Both sides are written so the state survives the next reload, which rebuilds the
                // list flags from the host.
                manager.setItemChecked(id, checked);
            }
        }
        onUpdateItemCheckedState();
    }

    /**
     * Counts only checked rows with a positive id, the same rows the other loops act on.
     */
    private int countCheckedValidItems() {
        MusicListView listView = getListView();
        int count = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.getItemIdAtPosition(i) > 0 && listView.isItemChecked(i)) {
                count++;
            }
        }
        return count;
    }

    /** Brings the select-all bar and the menu in line with the checked items. */
    protected void onUpdateItemCheckedState() {
        Activity activity = getActivity();
        if (activity instanceof ISelectAll && activity instanceof MultipleItemPickerManager) {
            // The bar is given the host's total count, which can include ids checked on other
            // tabs, while the select-all state covers only this list's valid rows.
            int valid = getValidItemCount();
            ((ISelectAll) activity).updateSelectAllView(((MultipleItemPickerManager) activity).getCount(),
                    valid > 0 && countCheckedValidItems() == valid);
            // Makes the menu be prepared again so its items follow the new checked state.
            activity.invalidateOptionsMenu();
        }
    }
}
