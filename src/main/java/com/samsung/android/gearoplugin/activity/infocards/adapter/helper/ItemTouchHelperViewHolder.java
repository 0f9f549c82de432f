package com.samsung.android.gearoplugin.activity.infocards.adapter.helper;

/**
 * View holder side of drag and swipe: told when its item is picked up and when it is let go, to
 * show it as lifted meanwhile.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
