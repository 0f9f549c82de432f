/*
 * Builds and drives the select-all row shown in multi-select lists. It inflates the row, keeps the
 * last holder, and refreshes the count, size summary and checkbox from the picker state. The
 * picker state comes from the activity itself, and only when the activity implements
 * MultipleItemPickerManager; otherwise updates leave the row untouched. A holder must exist, from
 * onCreateSelectAllViewHolder or setSelectViewHolder, before any other method touches the view.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.utils.MediaDbUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;

public class SelectAllImpl implements ISelectAll {
    private final MultipleItemPickerManager mMultipleItemPickerManager;
    private SelectAllViewHolder mSelectAllViewHolder;
    private final Activity mActivity;

    public SelectAllImpl(Activity activity) {
        // Null when the activity is not a picker, which turns updateSelectAllView into a no-op.
        mMultipleItemPickerManager = activity instanceof MultipleItemPickerManager
                ? (MultipleItemPickerManager) activity : null;
        mActivity = activity;
    }

    @Override
    public SelectAllViewHolder onCreateSelectAllViewHolder() {
        SelectAllViewHolder selectAllViewHolder = new SelectAllViewHolder();
        selectAllViewHolder.itemView = LayoutInflater.from(mActivity)
                .inflate(R.layout.music_transfer_select_all_layout, null);
        selectAllViewHolder.checkBox = (CheckBox) selectAllViewHolder.itemView
                .findViewById(R.id.checkbox);
        selectAllViewHolder.checkedItemCountText = (TextView) selectAllViewHolder.itemView
                .findViewById(R.id.select_all_text);
        selectAllViewHolder.checkBoxBelowText = (TextView) selectAllViewHolder.itemView
                .findViewById(R.id.select_all_checkbox_below_text);
        selectAllViewHolder.clickArea = selectAllViewHolder.itemView
                .findViewById(R.id.checkbox_container);
        // Kept so that later updates, listener calls and enable toggles act on the most recently
        // created row.
        mSelectAllViewHolder = selectAllViewHolder;
        return selectAllViewHolder;
    }

    @Override
    public void updateSelectAllView(int checkedItemCount, boolean checkSelectAll) {
        if (mMultipleItemPickerManager != null) {
            Resources res = mActivity.getResources();
            String checkedItemCountText;
            // With nothing checked, the row shows a prompt instead of a count and size.
            if (checkedItemCount == 0) {
                checkedItemCountText = res.getString(R.string.select_tracks);
            } else {
                // Sums the stored sizes of the checked ids and casts the megabyte value to int.
                // That int both fills the text and picks the plural form.
                int checkedItemTotalSize = (int) UiUtils.convertToMB(MediaDbUtils
                        .getTotalSize(mActivity.getApplicationContext(),
                                mMultipleItemPickerManager.getCheckedItemIds()));
                // The text is the count followed by the formatted size in parentheses; for
                // example, 3 checked items give "3 (" plus the size string and ")".
                checkedItemCountText = checkedItemCount + " ("
                        + res.getQuantityString(R.plurals.NNNmb, checkedItemTotalSize,
                        checkedItemTotalSize) + ")";
            }
            mSelectAllViewHolder.checkedItemCountText.setText(checkedItemCountText);

            // The checkbox state comes from the caller, not from the count.
            mSelectAllViewHolder.checkBox.setChecked(checkSelectAll);
        }


    }

    @Override
    public void setSelectAllClickListener(View.OnClickListener onClickListener) {
        mSelectAllViewHolder.clickArea.setOnClickListener(onClickListener);
    }

    @Override
    public void setSelectAllViewEnabled(boolean enabled) {
        mSelectAllViewHolder.setViewEnabled(enabled);
    }

    public void setSelectViewHolder(SelectAllViewHolder selectViewHolder) {
        mSelectAllViewHolder = selectViewHolder;
    }

}
