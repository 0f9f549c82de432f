package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.view.View;

/** A screen with a "select all" bar above its list. */
public interface ISelectAll {
    SelectAllViewHolder onCreateSelectAllViewHolder();

    void updateSelectAllView(int checkedItemCount, boolean checkSelectAll);

    void setSelectAllClickListener(View.OnClickListener onClickListener);

    void setSelectAllViewEnabled(boolean enabled);
}
